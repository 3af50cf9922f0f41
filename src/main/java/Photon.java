/**
 * Point with shifted and pixel positions, velocity and lifespan.
 */
class Photon {

  int spx;
  int spy;
  int dirx;
  int diry;
  int acc;
  int sx;
  int sy;
  boolean active = false;
  int lifespan;

}
