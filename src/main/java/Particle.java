/**
 * Explosion: a ring of photons sent from one point in evenly spaced directions; bsize counts
 * photons not yet faded.
 */
class Particle {

  Photon[] photon;

  boolean active;
  int size;
  int bsize;
  int spx;
  int spy;

  public Particle(int size) {
    bsize = size;
    this.size = size;
    photon = new Photon[size];
    for(int i=0 ; i<photon.length; i++)
      photon[i] = new Photon();
  }

  void setupexpl(int spx, int spy) {
    // 360 * 256 / size; for size 16 it is 5760, so round(f) steps 22.5 degrees around the table.
    int n = 23592960 / (size << 8);
    bsize = size;
    int f = 0;
    active = true;
    for(int i=0 ; i<size ; i++) {
      photon[i].dirx = MathStuff.cost[MathStuff.round(f)];
      photon[i].diry = MathStuff.sint[MathStuff.round(f)];
      photon[i].lifespan = 255;
      f += n;
      photon[i].acc = 512;
      photon[i].spx = spx;
      photon[i].spy = spy;
    }
  }

}
