/*
 * Runs the game on a canvas. A background thread calls splash or game about every 50 ms, and each
 * draws into an off-screen image that paint copies to the screen. The thread only renders again
 * after paint has set supdate, so frames never pile up. state picks the screen (0 menu, 1 play),
 * and keyPressed and keyReleased feed keydir, which both screens read. Objects are erased by
 * redrawing last frame's shapes in black rather than clearing the buffer, so game must keep its
 * order: erase, collide, move, redraw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Gamescreen extends Canvas implements Runnable {

  Thread thread;
  Asteroids mid;

  Ship ship;
  /**
   * Seven slots per starting rock (totalrocks * 7): a rock with hit 3 splits into 2 and then 4, so
   * 1 + 2 + 4 slots cover one rock's family.
   */
  Rock[] rock;
  Photon[] photon;
  Particle[] particle;
  /**
   * One debris particle per ship vertex, started at that vertex when the ship is hit.
   */
  Particle[] shipblow;

  Graphics bufferGraphics = null;

  Image buffer = null;

  Image live;
  Image scores;
  Image[] numbers;

  int photons = 15;
  int totalrocks = 5;
  /**
   * Rocks launched this wave; loops over rock and particle use rocks * 7 as their bound.
   */
  int rocks = 1;
  /**
   * Current key action, 0 when no key is held.
   */
  int keydir = 0;

  int width;
  int height;

  /**
   * Frames since the last shot; firing needs more than 3.
   */
  int gunwait = 0;
  int lives = 0;
  int score = 0;
  int state = 0;
  /**
   * Menu choice: odd selects start, even selects exit.
   */
  int which = 1;
  /**
   * Shared by the menu blink, the wave banner, the respawn blink and the game-over delay, so each
   * phase resets it.
   */
  int counter = 0;
  int wave = 1;
  int pc;
  int rr = 0;
  int rg = 0;
  int rb = 0;
  int rockcolor;
  int red = 0;
  int green = 0;
  int blue = 0;
  int xv;

  /**
   * Set by paint and cleared after rendering, so the thread draws one frame per paint.
   */
  boolean supdate = true;
  /**
   * True once the ship debris has run out, which allows a respawn.
   */
  boolean colfin = false;
  /**
   * True while any rock explosion is active; it blocks both respawn and the next wave.
   */
  boolean parfin = false;
  boolean loaded = false;
  boolean drawwave = true;
  /**
   * Respawn protection; ship collisions are skipped while it is set.
   */
  boolean imortal = false;
  boolean gameover = false;
  boolean clear = false;
  /**
   * Whether any rock was active during the previous frame's move pass.
   */
  boolean rockalive = false;

  Image front;
  Image start100;
  Image exit100;
  Image waves;
  Image gameovers;
  
  
  long startt;
  long endt;

  public Gamescreen(Asteroids mid) {
    super();
    width = getWidth();
    height = getHeight();
    this.mid = mid;
    System.out.println(width + " " + height);
    numbers = new Image[10];
    // A failed image load skips loaded = true, and run never renders without it.
    try {
      buffer = Image.createImage(getWidth(), getHeight());
      bufferGraphics = buffer.getGraphics();
      live = Image.createImage("/live.png");
      scores = Image.createImage("/score.png");
      for(int i=0 ; i<10 ; i++)
        numbers[i] = Image.createImage("/n" + i + ".png");
      front = Image.createImage("/front.png");
      start100 = Image.createImage("/start100.png");
      exit100 = Image.createImage("/exit100.png");
      waves = Image.createImage("/wave.png");
      gameovers = Image.createImage("/gameover.png");
      loaded = true;
    } catch(Exception e) {}
    MathStuff.srand();
    ship = new Ship(width/2,height/2);
    rock = new Rock[totalrocks * 7];
    particle = new Particle[totalrocks * 7];
    photon = new Photon[photons];
    shipblow = new Particle[ship.points];
    for(int i=0 ; i<(totalrocks * 7) ; i++) {
      rock[i] = new Rock();
      particle[i] = new Particle(16);
    }
    for(int i=0 ; i<photons ; i++)
      photon[i] = new Photon();
    for(int i=0 ; i<ship.points ; i++)
      shipblow[i] = new Particle(MathStuff.rand(9) + 1);
    bufferGraphics.setColor(0);
    bufferGraphics.fillRect(0, 0, width, height);
    thread = new Thread(this);
    thread.start();
  }

  void setuprocks() {
    // 23592960 is 360 * 65536, so this is 360 / rocks shifted left by 8. For rocks = 2 it is 46080
    // = 180 * 256, which round turns into the angle step used as a table index.
    int i = MathStuff.round(23592960 / (rocks << 8));
    int j = i;
    // All rocks * 7 slots are reset, but only the first rocks slots are activated below; the
    // others wait to receive fragments.
    for(int r=0 ; r<(rocks * 7) ; r++) {
      rock[r].score = 50;
      rock[r].active = false;
      // Three hits: two splits, and then the smallest pieces are destroyed.
      rock[r].hit = 3;
      rock[r].size = height/5;
      // Random inward offset so a wave's rocks do not start on an exact circle.
      int n = MathStuff.rand(30);
      rock[r].spx = MathStuff.round(MathStuff.cost[j] * 20480 >>8) - n;
      rock[r].spy = MathStuff.round(MathStuff.sint[j] * 20480 >>8) - n;
      rock[r].spx += width/2;
      rock[r].spy += height/2;
      rock[r].degreeinc = MathStuff.rand(5) + 2;
      rock[r].degree = MathStuff.rand(360);
      // Fragments later placed in this slot keep this dirx and diry, because the split code does
      // not set them.
      rock[r].dirx = MathStuff.cost[rock[r].degree] * 512 >>8;
      rock[r].diry = MathStuff.sint[rock[r].degree] * 512 >>8;
      // Next angle; j returns to the first step once it passes 360.
      j += i;
      if(j > 360)
        j = i;
    }
    for(int r=0 ; r<rocks ; r++)
      rock[r].active = true;
  }


  public void run() {
    while(thread != null) {
      startt = System.currentTimeMillis();
      
      if(supdate && bufferGraphics != null && buffer != null && loaded) {
        if(state == 0)
          splash();
        else if(state == 1)
          game();
        supdate = false;
        repaint();
      }
      endt = System.currentTimeMillis();
      
      // Sleeps away the rest of a 50 ms frame; a slower frame is followed at once by the next.
      if((endt-startt) < 50) {
        try {
          Thread.sleep(50 - (endt-startt));
        } catch(InterruptedException e) { }
      }
    }
  }
  
  public void splash() {
    if(clear) {
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, width, height);
      clear = false;
    }
    bufferGraphics.drawImage(front, 0, 64, Graphics.TOP | Graphics.LEFT);
    if(counter++%2 == 0) {
      if(which%2 == 1)
        bufferGraphics.drawImage(start100, 61, 119, Graphics.TOP | Graphics.LEFT);
      else
        bufferGraphics.drawImage(exit100, 77, 127, Graphics.TOP | Graphics.LEFT);
    }
    switch(keydir) {
      // UP changes which in keyPressed and does nothing else on the menu.
      case 3:
        break;
      case 5:
        // Starting resets every value game reads: wave 1 with one rock, three lives, zero score,
        // the rock colour fade, and the ship parked at the centre. The ship stays inactive until
        // the wave banner ends.
        if(which%2 == 1) {
          ship.active = false;
          imortal = false;
          clear = true;
          state = 1;
          wave = 1;
          rocks = 1;
          lives = 3;
          setuprocks();
          ship.spx = width/2;
          ship.spy = height/2;
          ship.degree = 0;
          ship.dirx = 0;
          ship.diry = 0;
          counter = 0;
          rockcolor = 0xFF000000;
          blue = green = red = rb = rg = rr = 0;
          score = 0;
          drawwave = true;
          gameover = false;
          colfin = false;
        } else
          mid.kill();
        break;
    }
  }

  public void game() {
    // Keys only turn and fire while the ship is alive. acc keeps its last value, so thrust
    // continues until DOWN sets it to 0.
    if(ship.active && keydir != 0) {
      switch (keydir) {
        case 1:
          // 18 degrees per frame while held; the wrap below keeps degree in 0..359 for the tables,
          // for example 0 - 18 = -18 becomes 342.
          ship.degree -= 18;
          break;
        case 2:
          ship.degree += 18;
          break;
        case 3:
          ship.acc = 3;
          break;
        case 4:
          ship.acc = 0;
          break;
        case 5:
          // Takes the first free shot slot. With all 15 in flight the shot is dropped and gunwait
          // is not reset.
          if(gunwait > 3) {
            for(int p=0 ; p<photons ; p++) {
              if(!photon[p].active) {
                photon[p].active = true;
                // Per-frame step is the table value times 5 (1280 / 256), added to a position kept
                // shifted left by 8.
                photon[p].dirx = MathStuff.cost[ship.degree] * 1280 >>8;
                photon[p].diry = MathStuff.sint[ship.degree] * 1280 >>8;
                photon[p].spx = ship.sx[0]<<8;
                photon[p].spy = ship.sy[0]<<8;
                photon[p].sx = ship.sx[0];
                photon[p].sy = ship.sy[0];
                photon[p].lifespan = 0;
                gunwait=0;
                break;
              }
            }
          }
          break;
      }
      if(ship.degree < 0)
        ship.degree = 360 + ship.degree;
      else if(ship.degree >= 360)
        ship.degree -= 360;
    }
    // Recomputed every frame from degree and acc (0 or 3), so turning changes heading at once.
    ship.dirx = MathStuff.cost[ship.degree] * (ship.acc<<8) >>8;
    ship.diry = MathStuff.sint[ship.degree] * (ship.acc<<8) >>8;
    if(clear) {
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, width, height);
      clear =  false;
    }
    // Erase pass at last frame's positions; 0 and 0xFF000000 both draw black because setColor(int)
    // uses only the low 24 bits.
    for(int p=0 ; p<photons ; p++)
      if(photon[p].active)
        fillRect(photon[p].sx, photon[p].sy, 0xFF000000);
    drawobj(ship, 0xFF000000);
    for(int r=0 ; r<(rocks * 7); r++)
      if(rock[r].active)
        drawobj(rock[r], 0);
    for(int q=0 ; q<(rocks * 7) ; q++)
      if(particle[q].active)
        for(int j=0 ; j<particle[q].size ; j++)
          fillRect(particle[q].photon[j].sx, particle[q].photon[j].sy, 0);
    for(int b=0 ; b<ship.points ; b++)
      if(shipblow[b].active)
        for(int j=0 ; j<shipblow[b].size ; j++)
          fillRect(shipblow[b].photon[j].sx, shipblow[b].photon[j].sy, 0);
    // Each ship vertex is tested against each active rock outline. A hit starts every debris
    // particle at its vertex and deactivates the ship.
    if(ship.active && !imortal)
      for(int si=0 ; si<ship.points ; si++)
        for(int r=0 ; r<(rocks * 7) ; r++)
          if(rock[r].active && inpoly(rock[r].sx, rock[r].sy, ship.sx[si], ship.sy[si], rock[r].points)) {
            for(int i=0 ; i<ship.points ; i++) {
              shipblow[i].setupexpl(ship.sx[i]<<8, ship.sy[i]<<8);
              ship.active = false;
            }
          break;
          }
    // Each active shot stops at the first rock it lies inside.
    for(int p=0 ; p<photons ; p++)
      if(photon[p].active)
        for(int r=0 ; r<(rocks * 7) ; r++)
          if(rock[r].active && inpoly(rock[r].sx, rock[r].sy, photon[p].sx, photon[p].sy, rock[r].points)) {
            photon[p].active = false;
            // A rock with hits left is replaced by two fragments in the first free slots, at its
            // degree +90 and -90, half size, one hit fewer and worth 50 more. The pieces score 50,
            // 100 and 150 for hit 3, 2 and 1. The parent is cleared only after both fragments are
            // placed.
            if(rock[r].hit > 1) {
              int n = 2;
              int l = 90;
              for(int k=0 ; k<(rocks * 7) ; k++) {
                if(n != 0 && !rock[k].active) {
                  rock[k].degree = rock[r].degree + l;
                  rock[k].size = rock[r].size / 2;
                  rock[k].active = true;
                  rock[k].spx = rock[r].spx;
                  rock[k].spy = rock[r].spy;
                  rock[k].hit = rock[r].hit - 1;
                  rock[k].score = rock[r].score + 50;
                  n--;
                  l = -90;
                }
                if(n == 0) {
                  rock[r].active = false; 
                  break;
                }
              }
            } 
            else
              rock[r].active = false; 
            // Reads the hit rock's value, which the fragments did not change.
            score += rock[r].score;
            // Explosion goes in the first free particle slot; with none free, no explosion is
            // shown.
            for(int i=0 ; i<(rocks * 7) ; i++)
              if(!particle[i].active) {
                particle[i].setupexpl(photon[p].sx<<8, photon[p].sy<<8);
                break;
              }
            break;
          }
    // Respawn waits for the ship debris to finish and for rock explosions to end, and is skipped
    // during the banner or game over. With no lives left it starts game over instead.
    if(!ship.active && colfin && !parfin && !gameover && !drawwave) {
      if(lives > 0) {
        ship.active = true;
        colfin = false;
        ship.spx = width/2;
        ship.spy = height/2;
        ship.degree = 0;
        ship.dirx = 0;
        ship.diry = 0;
        ship.acc = 0;
        lives--;
        bufferGraphics.setColor(0);
        // Erases the life icon at the new count, the rightmost one, since each icon is 9 pixels
        // wide.
        bufferGraphics.fillRect(lives * 9, height - 9, 9, 9);
        counter = 0;
        imortal = true;
      } else {
        gameover = true;
        counter = 0;
      }
    }
    // After about 40 banner frames the ship appears with blink protection.
    if(drawwave && counter > 40) {
      drawwave = false;
      ship.active = true;
      counter = 0;
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(65, 103, 105, 108);
      imortal = true;
    }
    // Blinks grey and white below 30. At counter 30 neither branch runs, so protection ends at 31.
    if(imortal && counter < 30) {
      if(counter%2 == 0)
        ship.color = 0xFF808080;
      else
       ship.color = 0xFFFFFFFF;
    } else if(imortal && counter > 30) {
      imortal = false;
      counter = 0;
    }
    // A wave is cleared when the ship is alive, no rock explosion is active and no rock was active
    // last frame. rocks goes 2, 3, 4, then back to 1 when it reaches totalrocks.
    if(ship.active && !parfin && !rockalive) {
      wave++;
      rocks++;
      rr = rg = rb = 0;
      rockcolor = 0xFF000000;
      if(rocks == totalrocks)
       rocks = 1;
      setuprocks();
      ship.spx = width/2;
      ship.spy = height/2;
      ship.degree = 0;
      ship.dirx = 0;
      ship.diry = 0;
      ship.acc = 0;
      counter = 0;
      drawwave = true;
      clear = true;
      ship.active = false;
    }
    // Shots last 17 frames (lifespan +3 until above 50) and wrap at the edges, resetting both
    // their pixel and shifted positions.
    for(int p=0 ; p<photons ; p++) {
      if(photon[p].active) {
        photon[p].spx += photon[p].dirx;
        photon[p].spy += photon[p].diry;
        photon[p].sx = MathStuff.round(photon[p].spx);
        photon[p].sy = MathStuff.round(photon[p].spy);
        photon[p].lifespan += 3;
        if(photon[p].lifespan > 50)
          photon[p].active = false;
        if(photon[p].sx > width) {
          photon[p].sx = 0;
          photon[p].spx = 0;
        } else if(photon[p].sx < 0) {
          photon[p].sx = width - 1;
          photon[p].spx = (width - 1)<<8;
        }
        if(photon[p].sy > height) {
          photon[p].sy = 0;
          photon[p].spy = 0;
        } else if(photon[p].sy < 0) {
          photon[p].sy = height - 1;
          photon[p].spy = (height - 1)<<8;
        }
      }
    }
    // The pixel position is shifted left by 8, the velocity is added, and the sum goes back
    // through round.
    ship.spx = MathStuff.round((ship.spx<<8) + ship.dirx);
    ship.spy = MathStuff.round((ship.spy<<8) + ship.diry);
    if(ship.spx > width)
      ship.spx = 0;
    else if(ship.spx < 0)
      ship.spx = width - 1;
    if(ship.spy > height)
      ship.spy = 0;
    else if(ship.spy < 0)
      ship.spy = height - 1;
    // Rebuilds the outline each frame from the base shape: rotate, scale by 3, pixel, then
    // translate to the position. Rocks use the same order.
    ship.load();
    ship.rotate(ship.degree);
    ship.scale(3, 3);
    ship.pixel();
    ship.translate(ship.spx, ship.spy);
    rockalive = false;
    // rockalive is rebuilt here and read by the next frame's wave check.
    for(int r=0 ; r<(rocks * 7) ; r++) {
      if(rock[r].active) {
        rockalive = true;
        if(rock[r].degree < 0)
          rock[r].degree = 360 + rock[r].degree;
        else if(rock[r].degree >= 360)
          rock[r].degree -= 360;
        // The outline is built before the rock moves, so next frame's collision test uses the
        // shape just drawn.
        rock[r].load();
        rock[r].rotate(rock[r].degree);
        rock[r].scale(rock[r].size, rock[r].size);
        rock[r].pixel();
        rock[r].translate(rock[r].spx, rock[r].spy);
        // Drift is dirx scaled by 333 / 256 each frame.
        rock[r].spx += MathStuff.round(rock[r].dirx * 333 >>8);
        rock[r].spy += MathStuff.round(rock[r].diry * 333 >>8);

       rock[r].degree += rock[r].degreeinc;
       if(rock[r].degree < 0)
         rock[r].degree = 360 + rock[r].degree;
       else if(rock[r].degree > 360)
         rock[r].degree -= 360;

       if(rock[r].spx > width)
         rock[r].spx = 0;
       else if(rock[r].spx < 0)
         rock[r].spx = width - 1;


       if(rock[r].spy > height)
         rock[r].spy = 0;
       else if(rock[r].spy < 0)
         rock[r].spy = height - 1;
     }
    }
    // Rebuilt every frame from the active rock explosions.
    parfin = false;
    for(int q=0 ; q<(rocks * 7) ; q++) {
      if(particle[q].active) {
        parfin = true;
        for(int j=0 ; j<particle[q].size ; j++) {
          particle[q].photon[j].spx += particle[q].photon[j].dirx*particle[q].photon[j].acc >>8;
          particle[q].photon[j].spy += particle[q].photon[j].diry*particle[q].photon[j].acc >>8;
          particle[q].photon[j].sx = MathStuff.round(particle[q].photon[j].spx);
          particle[q].photon[j].sy = MathStuff.round(particle[q].photon[j].spy);
          // 255 falls by 5 to reach exactly 0 after 51 frames. The equality test needs the step to
          // divide 255. All photons of an explosion reach 0 together.
          particle[q].photon[j].lifespan -= 5;
         if(particle[q].photon[j].lifespan == 0)
           particle[q].active = false;
        }
      }
    }
    for(int b=0 ; b<ship.points ; b++) {
      if(shipblow[b].active) {
        for(int j=0 ; j<shipblow[b].size ; j++) {
          shipblow[b].photon[j].spx += shipblow[b].photon[j].dirx*shipblow[b].photon[j].acc >>8;
          shipblow[b].photon[j].spy += shipblow[b].photon[j].diry*shipblow[b].photon[j].acc >>8;
          shipblow[b].photon[j].sx = MathStuff.round(shipblow[b].photon[j].spx);
          shipblow[b].photon[j].sy = MathStuff.round(shipblow[b].photon[j].spy);
          // Ship debris fades three times faster: 255 / 15 = 17 frames. bsize counts down photons
          // that reached 0.
          shipblow[b].photon[j].lifespan -= 15;
          if(shipblow[b].photon[j].lifespan == 0)
            shipblow[b].bsize--;
        }
      }
      // At zero the debris stops, colfin allows respawn, and bsize is restored to size.
      if(shipblow[b].bsize == 0) {
        shipblow[b].active = false;
        colfin = true;
        shipblow[b].bsize = shipblow[b].size;
      }
    }
    for(int p=0 ; p<photons ; p++)
      if(photon[p].active)
        fillRect(photon[p].sx, photon[p].sy, 0xFFFFFFFF);
    if(ship.active)
      drawobj(ship, ship.color);
    for(int r=0 ; r<(rocks * 7); r++)
      if(rock[r].active)
        drawobj(rock[r], rockcolor);
    for(int q=0 ; q<(rocks * 7) ; q++)
      if(particle[q].active)
        for(int j=0 ; j<particle[q].size ; j++) {
          pc = particle[q].photon[j].lifespan;
          // Red and green equal the lifespan, so rock debris fades from yellow to black. Ship
          // debris below uses red and blue and fades from magenta.
          fillRect(particle[q].photon[j].sx, particle[q].photon[j].sy, 0xFF000000 | pc <<16 | pc <<8 | 0x00);
        }
    for(int b=0 ; b<ship.points ; b++)
      if(shipblow[b].active)
        for(int j=0 ; j<shipblow[b].size ; j++) {
          pc = shipblow[b].photon[j].lifespan;
          fillRect(shipblow[b].photon[j].sx, shipblow[b].photon[j].sy, 0xFF000000 | pc <<16 | 0x000000 | pc);
      }
    for(int i=0 ; i<lives ; i++)
      bufferGraphics.drawImage(live, i*9, height-9, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.drawImage(scores, 110, height - 6, Graphics.TOP | Graphics.LEFT);
    String s = Integer.toString(score);
    xv = width/2 + width/4;
    for(int j=0 ; j<s.length() ; j++) {
      // One digit image per character, 4 pixels apart, starting at three quarters of the width.
      bufferGraphics.drawImage(numbers[Character.digit(s.charAt(j), 10)], xv, height - 6, Graphics.TOP | Graphics.LEFT);
      xv+=4;
    }
    xv = 88;
    if(drawwave) {
      // Rocks fade in from black during the banner. rr grows by 1632 per frame, so red = rr >> 8
      // gains about 6.4 and reaches 255 after 40 frames (1632 * 40 = 65280).
      red = rr >>8;
      green = rg >>8;
      blue = rb >>8;
      rr += 1632;
      rg += 1632;
      rb += 1632;
      rockcolor = 0xFF000000 | red<<16 | green <<8 | blue;
      bufferGraphics.drawImage(waves, 65, 103, Graphics.TOP | Graphics.LEFT);
      String s1 = Integer.toString(wave);
      for(int j=0 ; j<s1.length() ; j++) {
        bufferGraphics.drawImage(numbers[Character.digit(s1.charAt(j), 10)], xv, 103, Graphics.TOP | Graphics.LEFT);
        xv+=4;
      }
    }
    // The game-over image shows for 30 frames, then the menu returns on a cleared screen. return
    // skips the counter and gunwait updates.
    if(gameover && counter < 30) {
      bufferGraphics.drawImage(gameovers, 65, 103, Graphics.TOP | Graphics.LEFT);
    } else if(gameover && counter > 30) {
      clear = true;
      state = 0;
      return;
    }
    counter++;
    gunwait++;
  }

  protected void fillRect(int px, int py, int col) {
    bufferGraphics.setColor(col);
    bufferGraphics.fillRect(px, py, 1, 1);
  }
  
  /**
   * Even-odd test: a ray to the right of (px, py) flips c at each edge it crosses, and an odd
   * count means inside. Values are shifted left by 8 so the crossing x keeps sub-pixel integer
   * precision. ps is the vertex count.
   */
  protected boolean inpoly(int[] spx, int[] spy, int px, int py, int ps) {
    boolean c = false;
    int i,j;
    for(i=0,j=ps-1 ; i<ps ; j=i++)
      if(((spy[i]<<8) <= (py<<8) && (py<<8) < (spy[j]<<8)) || ((spy[j]<<8) <= (py<<8) && (py<<8) < (spy[i]<<8)))
        if(((px<<8) < (((spx[j]<<8)- (spx[i]<<8))*((py<<8)-(spy[i]<<8)) / ((spy[j]<<8)-(spy[i]<<8)) + (spx[i]<<8))))
          c = !c;
    return c;
  }
  
  protected void drawobj(Sprite r, int col) {
    bufferGraphics.setColor(col);
    int i = 0;
    for(i=0 ; i<r.points-1 ; i++)
      bufferGraphics.drawLine(r.sx[i], r.sy[i], r.sx[i+1], r.sy[i+1]);
    // i ends at points - 1, so this joins the last vertex back to the first.
    bufferGraphics.drawLine(r.sx[i], r.sy[i], r.sx[0], r.sy[0]);
 }

  protected void paint(Graphics g) {
    if(bufferGraphics == null) {
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, width, height);
      g.fillRect(0, 0, width, height);
    }
    // Copies the off-screen frame, then lets run render the next one.
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    supdate = true;
  }

  protected void keyReleased(int keyCode) {
    // Any release clears input, even if another key is still held.
    keydir = 0;
  }

  // keydir: 1 rotate left, 2 rotate right, 3 thrust, 4 stop, 5 fire
  protected void keyPressed(int keyCode) {
    // Game actions map the arrow keys and their keypad equivalents to the same codes.
    int gameAction = getGameAction(keyCode);
    switch (gameAction) {
      case Canvas.UP:
        keydir = 3;
        if(state == 0)
          which++;
        break;
      case Canvas.LEFT:
        keydir = 1;
        break;
      case Canvas.RIGHT:
        keydir = 2;
        break;
      case Canvas.DOWN:
        keydir = 4;
        break;
      case Canvas.FIRE:
        keydir = 5;
        break;
    }
  }
  
  void destroy() {
    // run checks thread on each pass, so the loop ends after the current frame.
    thread = null;
  }

}
