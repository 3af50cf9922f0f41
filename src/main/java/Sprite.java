/**
 * Holds a polygon and transforms it in fixed point. load copies ox/oy into bx/by, rotate and scale
 * change bx/by in place, and pixel rounds them into sx/sy. translate then shifts only sx/sy, so
 * each frame must follow this order.
 */
abstract class Sprite {
    int []sx,sy;//描画用データ[pixel]
    int []bx,by;//中間データ[1/256]
    int []ox,oy;//元データ[1/256]
    int points;
    int degree;
    int spx,spy,dirx,diry;
    int color;
    boolean active;
    public Sprite(int points){
        this.points=points;
        sx=new int[points];
        sy=new int[points];
        bx=new int[points];
        by=new int[points];
        ox=new int[points];
        oy=new int[points];
        degree=0;        
    }
    public void translate(int x,int y){
        for(int i=0;i<points;i++){
            sx[i]=sx[i]+x;
            sy[i]=sy[i]+y;
        }
    }
    public void scale(int sx,int sy){
        for(int i=0;i<points;i++){
            // The factor is a whole number; e.g. bx 300 with sx 2 gives 300*512>>8 = 600.
            bx[i]=(bx[i]*(sx<<8)>>8);
            by[i]=(by[i]*(sy<<8)>>8);
        }
    }
    void pixel(){
        for(int i=0;i<points;i++){
            // Adding 128 before the shift rounds to the nearest pixel, so 384 becomes 2, not 1.
            sx[i]=(bx[i]+(1<<7))>>8;
            sy[i]=(by[i]+(1<<7))>>8;
        }
    }
    void load(){
        for(int i=0;i<points;i++){
            bx[i]=ox[i];
            by[i]=oy[i];
        }
    }
    public void rotate(int degree){
        for(int i=0;i<points;i++){
            int ix=bx[i];
            int iy=by[i];
            // ix and iy are saved first so that by is computed from the unrotated bx.
            bx[i]=(ix*MathStuff.cost[degree]>>8)-(iy*MathStuff.sint[degree]>>8);
            by[i]=(iy*MathStuff.cost[degree]>>8)+(ix*MathStuff.sint[degree]>>8);
        }
    }
}
