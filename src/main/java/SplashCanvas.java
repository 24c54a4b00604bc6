/*
 * Shows a full-screen splash: a white 176x220 off-screen buffer with the logo is drawn once and
 * copied to the screen on each repaint. A Timer starts one second after construction and fires
 * every 100 ms; each run bumps tick and requests a repaint, and the tenth run calls stop, which
 * cancels the timer, drops the logo and calls the midlet's showGame.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    private Image buffer;
    private Graphics bufferGraphics;
    private Image logo;

    private int width;
    private int height;

    private GameMID midlet;

    private boolean ready;

    private Timer timer;
    private TimerTask task;

    private int tick;

    public SplashCanvas(GameMID midlet) {

        setFullScreenMode(true);

        ready = true;

        width = 176;
        height = 220;

        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();

        this.midlet = midlet;
        loadLogo();
        timer = new Timer();
        task = new TimerTask() {

            public final void run() {
                tick++;
                // The tenth run, about 1.9 s after construction, calls stop and still requests a
                // repaint.
                if (tick >= 10) {
                    SplashCanvas.this.stop();
                }
                repaint();
            }
        };

        timer.schedule(task, 1000, 100);
    }

    private final void loadLogo() {

        try {

            // A load failure is swallowed and logo stays null.
            logo = Image.createImage("/logo1.png");
        } catch (Exception ex) {
        }
    }

    public final void paint(Graphics g) {

        if (ready) {

            // The buffer is only drawn while tick is 0; later repaints copy the finished image.
            switch (tick) {

                case 0:
                    bufferGraphics.setColor(0xffffff);
                    bufferGraphics.fillRect(0, 0, width, height);
                    bufferGraphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
            }

            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void stop() {

        timer.cancel();
        task.cancel();

        logo = null;
        midlet.showGame();
    }
}
