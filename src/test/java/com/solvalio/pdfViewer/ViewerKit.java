package com.solvalio.pdfViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** A viewer bean in a window, PDFs made from object bodies, and the dialogs a job opens. */
public class ViewerKit {
	public final JFrame frame = new JFrame();
	public final PDFViewerBean viewer;

	public ViewerKit() throws Exception {
		this(PDFViewerBean::new);
	}

	/** The bean made (a viewer or a notes bean) in a window. */
	public ViewerKit(Supplier<PDFViewerBean> make) throws Exception {
		PDFViewerBean[] made = new PDFViewerBean[1];
		SwingUtilities.invokeAndWait(() -> made[0] = make.get());
		viewer = made[0];
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().add(viewer);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
	}

	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** The PDF holding the bodies as objects 1, 2, ..., object 1 the catalog. */
	public static byte[] pdf(String... bodies) {
		StringBuilder sb = new StringBuilder("%PDF-1.5\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < bodies.length; i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(bodies.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			sb.append(String.format("%010d 00000 n \n", o));
		sb.append("trailer\n<< /Size ").append(bodies.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String stream(String entries, String data) {
		return "<< " + entries + " /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	/** Runs the call off the event thread (it may block on a modal dialog). */
	public static <T> FutureTask<T> later(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	/** The modal dialog that shows up next. */
	public static JDialog dialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog showed up");
	}

	/** The texts of the labels in the container. */
	public static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	public static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}

	/** Clicks the button showing the text. */
	public static void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/** The component as it paints now. */
	public static BufferedImage shot(JComponent c) throws Exception {
		BufferedImage img = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			c.paint(g);
			g.dispose();
		});
		return img;
	}

	public static boolean has(BufferedImage img, Color color) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff))
					return true;
		return false;
	}

	/** Lets the event queue run what the last steps queued. */
	public static void settle() throws Exception {
		for (int i = 0; i < 5; i++)
			SwingUtilities.invokeAndWait(() -> {
			});
	}

	/** The point (x, y) of the page (PDF units from its top left) in the component's coordinates. */
	public Point onPage(int pageNumber, double x, double y, Component c) {
		JComponent page = viewer.getPageView(pageNumber);
		Insets in = page.getInsets();
		double s = (page.getWidth() - in.left - in.right) / 612.0;
		return SwingUtilities.convertPoint(page, new Point((int) (in.left + x * s), (int) (in.top + y * s)), c);
	}

	/** Presses the left button at from, drags to to and releases it there. */
	public static void drag(Component c, Point from, Point to) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			int down = InputEvent.BUTTON1_DOWN_MASK;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, down, from.x, from.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, down, (from.x + to.x) / 2, (from.y + to.y) / 2, 0, false, MouseEvent.NOBUTTON));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, down, to.x, to.y, 0, false, MouseEvent.NOBUTTON));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	public static void move(Component c, Point to) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, to.x, to.y, 0, false, MouseEvent.NOBUTTON)));
	}

	/** Presses the key on the component that has the focus. */
	public static void key(Component c, int code, int modifiers) throws Exception {
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : c.getKeyListeners())
				l.keyPressed(e);
		});
	}
}
