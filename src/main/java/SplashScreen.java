/*
 * Shows two pairs of logo images on a light 240 by 320 background, the second pair with a progress
 * bar, then creates the game canvas. run, executed on a thread, waits 1.5 seconds, switches to the
 * second pair, waits 1.5 seconds more and then builds GameCanvas and calls loadScreen(11);
 * advanceProgress moves the shared bar in between.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable
{
    public Image logoImage1;
    public Image logoImage2;
    public Image logoImage3;
    public Image logoImage4;

    public MainMidlet midlet;
    public static int progress = 0;

    public boolean showingFirstLogo = true;
    public Thread loaderThread;

    /**
     * Constructor
     */
    public SplashScreen(MainMidlet midlet)
    {
        this.midlet = midlet;

        try {
            logoImage1 = Image.createImage("/CompanyLogo.png");
            logoImage2 = Image.createImage("/CompanyLogo1.png");
            logoImage3 = Image.createImage("/CompanyLogo2.png");
            logoImage4 = Image.createImage("/CompanyLogo3.png");
        } catch (Exception e) {
            // A failed load leaves that image and every one after it null, and paint skips null
            // images.
            System.out.println("logo image not found\n"+e);
        }

        setFullScreenMode(true);
    }

    /**
     * Paint method
     */
    public void paint(Graphics g)
    {
        g.setColor(250, 250, 250);
        g.fillRect(0, 0, 240, 320);

        if (showingFirstLogo)
        {
            // The two images sit above and below y 125/170.
            if (logoImage1 != null)
                g.drawImage(logoImage1, 120, 125, Graphics.HCENTER | Graphics.BOTTOM);

            if (logoImage2 != null)
                g.drawImage(logoImage2, 120, 170, Graphics.HCENTER | Graphics.TOP);
        } else
        {
            if (logoImage3 != null)
                g.drawImage(logoImage3, 120, 125, Graphics.HCENTER | Graphics.BOTTOM);

            if (logoImage4 != null)
                g.drawImage(logoImage4, 120, 170, Graphics.HCENTER | Graphics.TOP);

            g.setColor(155, 155, 155);
            // A grey border 102 by 5 surrounds a white track 100 pixels wide, so progress maps
            // straight to filled pixels.
            g.fillRect(69, 309, 102, 5);

            g.setColor(255, 255, 255);
            g.fillRect(70, 310, 100, 3);

            g.setColor(155, 155, 155);
            g.fillRect(70, 310, progress, 3);
        }
    }
    
    public void run()
    {
        try
        {
            Thread.sleep(1500);
            showingFirstLogo = false;
            repaint();
            // Forces the second layout to paint before the next sleep.
            serviceRepaints();

            Thread.sleep(1500);
            midlet.view=new GameCanvas(midlet);
            midlet.view.loadScreen(11);

        } catch (Exception e)
        {
        }
    }
    public void advanceProgress()
    {
        // Steps of 20 from 0 fill the bar in five calls; progress is static, so its value carries
        // over to later instances.
        if (progress < 100)
            progress = progress + 20;
        repaint();
        serviceRepaints();
    }
}
