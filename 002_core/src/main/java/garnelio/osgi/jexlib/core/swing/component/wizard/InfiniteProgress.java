package garnelio.osgi.jexlib.core.swing.component.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public  class InfiniteProgress extends JComponent
{
    /**
     * Fires every 20 ms, about 50 repaints per second, only while the component is in a displayed
     * hierarchy.
     */
    protected Timer						timer = new Timer(20, new DisplayAction());
    protected RenderingHints			hints = null;
    /**
     * Radius of the wheel in pixels; the wheel is 100 px across and centred in the component.
     */
    private final int					size = 50;
    /** When panel is added time goes on. */
    private long						startVisible = -1;
    /** The image to be drawn under the busy icon. */
    private Image						backImage;
    /** The message to be shown while in progress */
    private String						message;
    /** Time when the time limit is set (used to calculate duration with <code>expectedDuration</code>). */
    private long						startTimeLimit;
    /** Expected duration in seconds. */
    private int							expectedDuration;
    /**
     * Not used in the shown code.
     */
    private static float				VISIBLE_RAMP = 300.0F;
	

    public InfiniteProgress()
    {
    	this(null);
    }

    public InfiniteProgress(String aMessage)
    {    	
    	this(aMessage, 0);
    }
    
    /**
     * 
     * @param aMessage Message to show
     * @param timeLimit Maximum seconds of bar. Bar is red after.
     */
    public InfiniteProgress(String aMessage, int timeLimit)
    {    	
		hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		timer.setRepeats(true);
		timer.setCoalesce(true);
		// A zero initial delay paints the first frame at once after restart.
		timer.setInitialDelay(0);
		
		setMessage(aMessage);
		setTimeLimit(timeLimit);
    }
    
    protected class DisplayAction implements ActionListener
    {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			repaint();
		}
    	
    }

    /**
	 * 
	 * @param aMessage Message to show
	 */
    public void	setMessage(final String aMessage)
    {
    	this.message = aMessage;
    }
    
    /**
     * Set the background image. Draw this image under the busy box.
     * The size of the image should be the same as the component size.
     * @param backImage Load background image.
     */
    public void setBackground(Image backImage)
    {
		this.backImage = backImage;
	}
    
    /**
     * 
     * @param expectedDuration Maximum seconds of bar. Bar is red after.
     */
    public void setTimeLimit(int expectedDuration)
    {
		// This start time is not used in painting; elapsed time comes from startVisible.
		this.startTimeLimit = System.currentTimeMillis();
		this.expectedDuration = expectedDuration;
	}
    
    @Override
  	public void addNotify()
  	{
      	super.addNotify();
      	// The clock restarts each time the component is added, so the seconds count from display,
      	// not from construction.
      	this.startVisible = System.currentTimeMillis();
      	this.timer.restart();
  	}
      
     @Override
  	public void removeNotify()
     {
      	super.removeNotify();
      	this.timer.stop();
      	// While detached, elapsedTime would be computed from -1; painting is then not expected
      	// because the timer is stopped.
      	this.startVisible = -1;
  	}


	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D)g;
		if (this.backImage != null)
		{
			g2.drawImage(this.backImage, 0, 0, getWidth(), getHeight(), null);
		}

		// Seconds since the component became visible
		final double elapsedTime = (System.currentTimeMillis()-this.startVisible) / 1000.0;

		// circle size
		int circleSize = 10;
		// shadow border around each circle
		int circleBorder = 3; 
		g2.setRenderingHints(hints);
		g2.setFont(g2.getFont().deriveFont(Font.BOLD));
		
		// Fraction of the expected duration already elapsed
		final float currentDuration;
		if (this.expectedDuration > 0)
		{
			// With 15 s expected and 7.5 s elapsed this is 0.5; it goes past 1 after the limit and
			// is clamped only in the colours.
			currentDuration = (float)(elapsedTime / (double)this.expectedDuration);
		}
		else
		{
			currentDuration = 0;
		}
		// Fade RGB color
		float redColor = Math.min(1F, currentDuration);
		float greenColor = Math.max(0F, 1F - currentDuration);
		
		// Show seconds as number
		if (this.expectedDuration > 0)
		{
			g2.setColor(new Color(redColor, greenColor, 0F));
			g2.drawString(String.valueOf((int)elapsedTime), (getWidth()/2) + this.size + circleSize, (getHeight()/2) + this.size + circleSize);
		}

		// Build gradient circles
        final int circleCount = 24;
		final long timeRot = System.currentTimeMillis(); 
        for (int circleIndex = 0; circleIndex < circleCount; ++circleIndex)
        {
            // Step changes every 100 ms; each circle is offset by its index, so brightness runs
            // around the wheel. Example: at a tick value of 37, circle 0 gives 13.
            int alpha = Math.abs((int) (timeRot / 100 + circleIndex)) % circleCount;
            
            Color colorA;
            Color colorB;
            // Circles below the elapsed fraction take the time colour. For example, with a
            // fraction of 0.5, circles 0 to 12 are coloured.
            if (this.expectedDuration > 0 && !((float)circleIndex/(float)circleCount > currentDuration))
            {
                colorA = new Color(redColor, greenColor, 0F, (float)Math.pow((float)alpha / (float)circleCount, 2));
                colorB = new Color(redColor, greenColor, 0F, (float)Math.pow((float)alpha / (float)circleCount / 3f, 2));
            }
            else
            {
                colorA = new Color(0.5F, 0.5F, 0.7F, (float)Math.pow((float)alpha / (float)circleCount, 2));
                colorB = new Color(0.5F, 0.5F, 0.7F, (float)Math.pow((float)alpha / (float)circleCount / 3f, 2));
            }
            
            AffineTransform tx = g2.getTransform();
            // The transform is saved and restored each pass, so the translate and rotate calls do
            // not build up across circles.
            g2.translate(getWidth() / 2 - this.size, getHeight() / 2 - this.size);
            // Slow rotation of the whole wheel over time
            float slowRotate = (float)elapsedTime / 10F;
            g2.rotate(((float) circleIndex / (float) circleCount) * Math.PI * 2d + slowRotate, this.size, this.size);

            g2.setPaint(new RadialGradientPaint(0.7F * this.size, 0.7F * this.size, this.size,
                    new float[] { 0F, 1F }, 
                    new Color[] {
                        new Color(0F, 0F, 0F, (float)alpha / (float)circleCount / 2F),
                        new Color(1F, 1F, 1F, (float)alpha / (float)circleCount / 2F) }));

            
            // Some transform around rotation (in the ellipse)
            int roundShape = (int)(Math.cos(slowRotate*3) * circleSize);
            // Shadow
            g2.fillRoundRect(- circleBorder, - circleBorder, circleSize + (2 * circleBorder), circleSize + (2 * circleBorder), roundShape, roundShape);

            g2.setPaint(new GradientPaint(0f, 0f, colorA, 0f, 40f, colorB));
            g2.fillRoundRect(0, 0, circleSize, circleSize, roundShape, roundShape);

            g2.setTransform(tx);
        }

		Color textColor = getForeground();
		g2.setColor(textColor!= null ? textColor : Color.GRAY);
        g2.setFont(g2.getFont().deriveFont(14f));
        g2.setFont(g2.getFont().deriveFont(Font.BOLD));
        // Center the text
        if (this.message != null)
        {
	        g2.drawString(this.message, (getWidth() - SwingUtilities.computeStringWidth(g2.getFontMetrics(), this.message))/2, getHeight()/2+6);
        }
	}

	/**
	 * Darken a color by intensity. Alpha channel is discarded. 
	 * @param color
	 * @param intensity nromalized 0-255. The color is only reduced by this amount.
	 * @return null when color is null.
	 *
	 */
    public static Color darker(final Color color, final int intensity)
    {
		if (color != null)
		{
			// Clamped to 0..255, then each channel is floored at 0. Example: (100,50,20) with 30
			// gives (70,20,0).
			final int intensitynorm = Math.abs(Math.max(0, Math.min(intensity, 255)));
			return new Color(
				Math.max(color.getRed() - intensitynorm, 0),
				Math.max(color.getGreen() - intensitynorm, 0),
				Math.max(color.getBlue() - intensitynorm, 0));
		}
		else
		{
			return null;
		}
	}


	@Override
    public Dimension getPreferredSize()
    {
    	// 160 px square: the 100 px wheel plus 60 px of margin for the seconds label.
    	return new Dimension((this.size * 2)+60, (this.size * 2)+60);
    };
    
    
    /**
     * Test method.
     * @param args
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                frame.setPreferredSize(new Dimension(640, 640));
                frame.pack();
                
                InfiniteProgress busyWheel = new InfiniteProgress();
                frame.getContentPane().add(busyWheel);
                busyWheel.setMessage("Loading");
                busyWheel.setTimeLimit(15);
                
                frame.setVisible(true);
            }
        });
    }

}
