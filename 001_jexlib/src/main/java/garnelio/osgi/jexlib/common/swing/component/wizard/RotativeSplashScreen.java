/*
 * Shows an undecorated, always-on-top transparent dialog whose content animates six rotating,
 * twisting petal shapes around its centre, with an optional image drawn over them. The dialog is
 * held in one static field: display creates it only when none exists, and close disposes it and
 * clears the field. Both defer their work to the event dispatch thread, so a display after close
 * builds a fresh dialog. The animation timer runs while the painting component is attached, and
 * each tick advances the rotation angle and repaints.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class RotativeSplashScreen extends JDialog
{
  public static RotativeSplashScreen splashScreen;

  static class SplashImage extends JComponent
  {
    private final Image splashImage;
    private final Timer timer;
    /**
     * Rotation in degrees, kept in [0, 360) by the timer.
     */
    double rotation = 0;
    private final Color[] colorArray = new Color[6];

    private final double ITERATION = 6;
    private final double WIDTH_FACTOR = 0.80;
    /**
     * Degrees per radian, about 57.3; dividing a degree value by it yields radians.
     */
    private final double radian = 180 / Math.PI;

    public SplashImage(Color aEffectColor, Image aSplashImage)
    {
      setPreferredSize(new Dimension(700, 700));
      setOpaque(false);
      setDoubleBuffered(false);

      // Three alpha levels, 0.2, 0.3 and 0.4 (alpha 51, 76 and 102), each paired with a copy whose
      // green is raised by 128 for the far end of the gradient; e.g. blue gives (0, 0, 255, 51)
      // and (0, 128, 255, 51).
      colorArray[0] = getAlphaColor(aEffectColor, 0.2f);
      colorArray[1] = getAddColor(getAlphaColor(aEffectColor, 0.2f), new Color(0, 0.5f, 0));
      colorArray[2] = getAlphaColor(aEffectColor, 0.3f);
      colorArray[3] = getAddColor(getAlphaColor(aEffectColor, 0.3f), new Color(0, 0.5f, 0));
      colorArray[4] = getAlphaColor(aEffectColor, 0.4f);
      colorArray[5] = getAddColor(getAlphaColor(aEffectColor, 0.4f), new Color(0, 0.5f, 0));

      splashImage = aSplashImage;

      // Every 20 ms the angle grows by 0.2 degrees, so one full turn takes 1800 ticks, about 36
      // seconds.
      timer = new Timer(20, new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          rotation = (rotation + 0.2) % 360;
          repaint();
        }
      });
    }

    private Color getAlphaColor(Color color, float alpha)
    {
      return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (Math.min(alpha, 1f) * 255f));
    }

    private Color getAddColor(Color color, Color addColor)
    {
      // Adds the channels, each capped at 255, and keeps the first colour's alpha; a null on
      // either side returns the other colour.
      return color != null ? addColor != null ? new Color(Math.min(255, color.getRed() + addColor.getRed()), Math.min(255, color.getGreen() + addColor.getGreen()),
          Math.min(255, color.getBlue() + addColor.getBlue()), color.getAlpha()) : color
          : addColor;
    }

    @Override
    public void addNotify()
    {
      super.addNotify();
      // Starts the timer only once the component is attached; removeNotify stops it so a disposed
      // dialog does not keep repainting.
      timer.restart();
    }

    @Override
    public void removeNotify()
    {
      super.removeNotify();
      timer.stop();
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;

      // Clearing with a fully transparent colour keeps the area outside the petals see-through.
      g2.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
      g2.clearRect(0, 0, getWidth(), getHeight());
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // 60-degree spacing, so the loop below draws six petals starting at the current rotation.
      final double nextIteration = 360 / ITERATION;

      for (double deg = 0 + rotation; deg < 360 + rotation;)
      {
        Polygon poly1 = new Polygon();
        Polygon poly2 = new Polygon();
        Polygon poly3 = new Polygon();
        Point point = convertToDrawingArea(0, 0, 0);
        poly1.addPoint((int) point.getX(), (int) point.getY());
        poly2.addPoint((int) point.getX(), (int) point.getY());
        poly3.addPoint((int) point.getX(), (int) point.getY());

        // Pt d'entrée vers pts de sortie
        for (double i = 0; i < 1;)
        {
          // Outbound edge: radius i runs from 0 to 1 in steps of 0.02 along the petal's base
          // angle, bent by a twist that depends on both radius and rotation.
          double ang = deg / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly1.addPoint((int) point.getX(), (int) point.getY());
          i += 0.02;
        }
        // Pts de sortie vers pt d'entrée
        for (double i = 1; i > 0;)
        {
          // Return edge: the angle offset is 60 × 0.8 × cos(iπ/2), which is 0 at the tip (i = 1)
          // and 48 degrees near the centre, so the petal closes to a point at the rim and widens
          // inward.
          double ang = (deg + nextIteration * WIDTH_FACTOR * Math.cos(i * Math.PI / 2)) / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly1.addPoint((int) point.getX(), (int) point.getY());
          i -= 0.02;
        }

        // Pt d'entrée vers pts de sortie
        for (double i = 0; i < 1;)
        {
          // The middle layer uses offsets of 12 degrees outbound and 36 degrees on the way back
          // near the centre, both shrinking to 0 at the tip.
          double ang = (deg + nextIteration * WIDTH_FACTOR / 4 * Math.cos(i * Math.PI / 2)) / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly2.addPoint((int) point.getX(), (int) point.getY());
          i += 0.02;
        }
        // Pts de sortie vers pt d'entrée
        for (double i = 1; i > 0;)
        {
          double ang = (deg + nextIteration * 3 * WIDTH_FACTOR / 4 * Math.cos(i * Math.PI / 2)) / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly2.addPoint((int) point.getX(), (int) point.getY());
          i -= 0.02;
        }

        // Pt d'entrée vers pts de sortie
        for (double i = 0; i < 1;)
        {
          // The innermost layer spans offsets of 19.2 to 28.8 degrees near the centre.
          double ang = (deg + nextIteration * 2 * WIDTH_FACTOR / 5 * Math.cos(i * Math.PI / 2)) / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly3.addPoint((int) point.getX(), (int) point.getY());
          i += 0.02;
        }
        // Pts de sortie vers pt d'entrée
        for (double i = 1; i > 0;)
        {
          double ang = (deg + nextIteration * 3 * WIDTH_FACTOR / 5 * Math.cos(i * Math.PI / 2)) / radian;
          double rot = Math.cos(i * Math.PI / 2 + rotation / 10);
          point = convertToDrawingArea(Math.cos(ang + rot) * i, Math.sin(ang + rot) * i, 1);
          poly3.addPoint((int) point.getX(), (int) point.getY());
          i -= 0.02;
        }

        // Each layer uses a diagonal gradient from the top-left to the bottom-right corner of the
        // component, with opacity rising from layer to layer.
        g2.setPaint(new GradientPaint(0, 0, colorArray[0], getWidth(), getHeight(), colorArray[1]));
        g2.fillPolygon(poly1);
        g2.setPaint(new GradientPaint(0, 0, colorArray[2], getWidth(), getHeight(), colorArray[3]));
        g2.fillPolygon(poly2);
        g2.setPaint(new GradientPaint(0, 0, colorArray[4], getWidth(), getHeight(), colorArray[5]));
        g2.fillPolygon(poly3);

        deg += nextIteration;
      }

      if (splashImage != null)
      {
        // Drawn at a fixed offset and unscaled, on top of the petals.
        g2.drawImage(splashImage, 120, 100, null);
      }
    }

    private Point convertToDrawingArea(double x, double y, double factor)
    {
      // Maps -1..1 on each axis to the full component width and height, with 0 at the centre; e.g.
      // on the 700 × 700 default, x = 1 gives 700 and x = 0 gives 350.
      return new Point((int) (getWidth() / 2f * x * factor + getWidth() / 2f), (int) (getHeight() / 2f * y * factor + getHeight() / 2f));
    }
  }

  public static void display(final Color effectColor, final Image splashImage)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Repeated calls while a splash is showing do nothing.
        if (splashScreen==null)
        {
          splashScreen = new RotativeSplashScreen();
          splashScreen.getContentPane().setLayout(new BorderLayout());
          splashScreen.getContentPane().add(new SplashImage(effectColor, splashImage), BorderLayout.CENTER);
          // Must come before pack, which makes the dialog displayable, after which the decoration
          // can no longer be changed.
          splashScreen.setUndecorated(true);
          splashScreen.setAlwaysOnTop(true);
          splashScreen.pack();
          // The zero-alpha background lets only the painted petals show on screen.
          splashScreen.setBackground(new Color(0, 0, 0, 0));
          splashScreen.setVisible(true);
          splashScreen.setLocationRelativeTo(null);
        }
        
      }
    });
  }
  
  public static void setProgress(String text, float percent)
  {
  }
  
  public static void close()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (splashScreen != null)
        {
          splashScreen.dispose();
          splashScreen = null;
        }
      }
    });
  }
  
  public static void main(String[] args)
  {
    // Shows a blue splash with no image.
    RotativeSplashScreen.display(Color.BLUE, null);
  }
}
