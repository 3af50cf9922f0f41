import java.util.Random;

class MathStuff {

  // cosine and sine of each whole degree from 0 to 360, in 8.8 fixed point (256 is 1.0)
  static int[] cost = new int[361];
  static int[] sint = new int[361];

  static Random random = new Random();

  static {
    for(int d=0 ; d<=360 ; d++) {
      double r = Math.toRadians(d);
      cost[d] = (int)Math.floor(Math.cos(r) * 256 + 0.5);
      sint[d] = (int)Math.floor(Math.sin(r) * 256 + 0.5);
    }
  }

  static void srand() {
    random.setSeed(System.currentTimeMillis());
  }

  // a random int from 0 to n-1
  static int rand(int n) {
    return random.nextInt(n);
  }

  // an 8.8 fixed point value to whole units, to the nearest
  static int round(int x) {
    // Adding 128 before the arithmetic shift rounds halves up: 128 gives 1, 127 gives 0, -129
    // gives -1.
    return (x + (1<<7)) >> 8;
  }

}
