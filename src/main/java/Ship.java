/**
 * Player ship: a fixed five-point outline in 1/256-pixel units (512 is 2 pixels), set active at
 * the given position.
 */
class Ship extends Sprite {
    int acc;
    public Ship(int spx,int spy){
        super(5);//座標を格納
        int[] x={512*1,-512*1,-512*1/2,-512*1/2,-512*1};
        int[] y={0,-512,-256,256,512};
        ox=x;
        oy=y;
        acc=0;
        this.spx=spx;
        this.spy=spy;
        active=true;
        color=0xffffffff;
    }
}
