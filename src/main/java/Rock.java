/**
 * Builds a 16-point rock outline once in the constructor. For each of eight sectors it places two
 * points, taken from the shared cosine and sine tables, into the Sprite's original coordinates
 * ox/oy. A random choice decides whether each point keeps full radius or shrinks to 179/256 of it.
 */
class Rock extends Sprite {
    int size,hit,degreeinc,score;
    public Rock(){
        super(16);
        rockgenerator();
    }
    //8区間それぞれに乱数の角度と半径で2点を置く
    void rockgenerator(){
        int degree=0;
        for(int index=0;index<points;index+=2){
            int index1=MathStuff.rand(22);
            int index2=45-MathStuff.rand(24);
            int rn=MathStuff.rand(3);
            int m1=MathStuff.cost[degree+index1];
            int n1=MathStuff.sint[degree+index1];
            int m2=MathStuff.cost[degree+index2];
            int n2=MathStuff.sint[degree+index2];
            // rn picks the radius pair: 0 shrinks both points, 1 keeps both full and 2 shrinks
            // only the first; e.g. a value of 256 becomes 256*179>>8 = 179.
            if(rn==0){
                m1=m1*179>>8;
                n1=n1*179>>8;
                m2=m2*179>>8;
                n2=n2*179>>8;
            }else if(rn==1){
                m1=m1*256>>8;
                n1=n1*256>>8;
                m2=m2*256>>8;
                n2=n2*256>>8;
            }else if(rn==2){
                m1=m1*179>>8;
                n1=n1*179>>8;
                m2=m2*256>>8;
                n2=n2*256>>8;
            }
            ox[index+0]=m1;
            oy[index+0]=n1;
            ox[index+1]=m2;
            oy[index+1]=n2;
            // Each pass moves 44 table entries on, so the eight passes start at 0, 44, ..., 308.
            degree+=44;
        }
    }
}
