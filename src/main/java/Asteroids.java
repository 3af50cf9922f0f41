/*
 * MIDlet that shows one Gamescreen canvas, built on the first start and reused on later starts.
 * kill stops that canvas's thread before it tells the platform the app is gone.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Asteroids extends MIDlet {

  Gamescreen gamescreen;
  Display display;

  protected void startApp() throws MIDletStateChangeException {
    display = Display.getDisplay(this);
    if(gamescreen == null)
      gamescreen = new Gamescreen(this);
    display.setCurrent(gamescreen);
  }

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    gamescreen.destroy();
  }

  public void kill() {
    try {
      // destroyApp runs first so the game loop ends before exit.
      destroyApp(false);
      notifyDestroyed();
    } catch(MIDletStateChangeException e) {}
  }
}
