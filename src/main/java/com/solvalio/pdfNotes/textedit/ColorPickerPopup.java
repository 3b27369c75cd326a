/*
 * One shared popup menu lets a ColorChooser pick a color. It shows a "no color" row, a fixed
 * palette from CustomColorStore.getColors, a "more colors" row that opens a modal JColorChooser
 * dialog, and a bottom grid of recent custom colors held in CustomColorStore.getRegistry. showFor
 * binds the invoker and redraws the current-color preview, then returns the popup for the caller
 * to show. Choosing a swatch or "no color" hides the popup and calls setColor on the chooser,
 * while ctrl-clicking a custom swatch removes it and shows the popup again. The two text rows are
 * root panes whose transparent glass panes track press and hover to draw a tinted highlight.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.solvalio.pdfNotes.thumbnail.Resources;

public class ColorPickerPopup extends JPopupMenu implements ActionListener {
	/**
	 * Outline color for swatches and the small preview icons.
	 */
	static final private Color BORDER_COLOR = new Color(0xAC, 0xA8, 0x99);
	static final private Dimension SWATCH_SIZE = new Dimension(18,18);
	/**
	 * Taken from the look and feel's list selection background, with a fixed fallback.
	 * SELECTION_FILL_COLOR uses the same RGB at 20% alpha.
	 */
	private static Color SELECTION_COLOR;
	final private static Color SELECTION_FILL_COLOR;
	static {
		Color c = UIManager.getColor("List.selectionBackground");
		if (c != null)
			SELECTION_COLOR = c;
		else
			SELECTION_COLOR = new Color(153,193,218);
		
		SELECTION_FILL_COLOR = new Color(SELECTION_COLOR.getRed()/255f, SELECTION_COLOR.getGreen()/255f, SELECTION_COLOR.getBlue()/255f, .2f);
	}
	
	/**
	 * Shared 12x12 preview drawn beside the "more colors" label; showFor repaints it with the
	 * chooser's current color, or black when there is none.
	 */
	static private BufferedImage swatchImage = new BufferedImage(12,12,BufferedImage.TYPE_INT_RGB);
	
	/**
	 * Synchronized lazy creation means every chooser shares one popup, bound to one invoker at a
	 * time.
	 */
	static public synchronized ColorPickerPopup showFor(ColorChooser c) {
		if (sharedInstance == null) {
			sharedInstance = new ColorPickerPopup();
		}
		
		sharedInstance.invoker = c;
		// show the "no color" option only if the chooser allows it
		sharedInstance.getColorPane().setVisible(c.isNoColorAllowed());
		Graphics g = swatchImage.createGraphics();
		g.setColor(c.getColor() != null ? c.getColor() : Color.black);
		// The fill covers pixels 0 to 10, and the outline drawn after it covers 0 to 11, framing
		// the full 12 pixels.
		g.fillRect(0,0,11,11);
		g.setColor(BORDER_COLOR);
		g.drawRect(0,0,11,11);
		
				
		return sharedInstance;
	}
	
	static ColorPickerPopup sharedInstance;
	
	private JPanel swatchPanel;
	private JRootPane colorPane;
	private JLabel noColorLabel;
	private JLabel moreColorsLabel;
	/**
	 * Static and created on the first "more colors" click, then reused for every later dialog.
	 */
	static JColorChooser colorChooser;
	
	class MoreColorsRootPane extends JRootPane {
		/**
		 * The highlight is drawn only while both are true, so pressing and then dragging off the
		 * row removes it.
		 */
		boolean pressed;
		boolean hovered;
		private MoreColorsRootPane() {
			JPanel main = new JPanel();
			main.setLayout(new BorderLayout());
			main.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			main.add(getMoreColorsLabel());
			
			final JPanel glassPane = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					if (pressed && hovered) {
						g.setColor(SELECTION_COLOR);
						// Drawn on the glass pane within the label's bounds, over the label's own
						// painting.
						g.drawRect(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth()-1, getMoreColorsLabel().getHeight()-1);
						g.setColor(SELECTION_FILL_COLOR);
						g.fillRect(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth()-1, getMoreColorsLabel().getHeight()-1);
					}
				}
			};
			glassPane.setOpaque(false);
			glassPane.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = true;
						// Repaints only the label's rectangle so the highlight updates at once.
						glassPane.paintImmediately(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth(), getMoreColorsLabel().getHeight());
					}
				}
				
				public void mouseReleased(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = false;
						glassPane.paintImmediately(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth(), getMoreColorsLabel().getHeight());
					}
				}
				
				public void mouseEntered(MouseEvent e) {
					hovered = true;
					glassPane.paintImmediately(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth(), getMoreColorsLabel().getHeight());
				}
				
				public void mouseExited(MouseEvent e) {
					hovered= false;
					glassPane.paintImmediately(getMoreColorsLabel().getX(), getMoreColorsLabel().getY(), getMoreColorsLabel().getWidth(), getMoreColorsLabel().getHeight());
				}
				
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// The popup is hidden before the modal dialog opens.
						sharedInstance.setVisible(false);
						if (colorChooser == null) {
							colorChooser = new JColorChooser();
						}
						// Modal dialog parented to the invoker's window. Only OK sets the color;
						// the cancel listener is null, so cancelling changes nothing.
						final JDialog dialog = JColorChooser.createDialog(SwingUtilities.windowForComponent(invoker), Resources.translator.getString("ChooseColor"), true, colorChooser, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								invoker.setColor(colorChooser.getColor());
								// remember the chosen color at the front of the custom colors
								if (CustomColorStore.getRegistry().isEmpty() || !colorChooser.getColor().equals(CustomColorStore.getRegistry().firstElement())) {
									CustomColorStore.getRegistry().add(0, colorChooser.getColor());
									// Caps the registry at two full rows of custom swatches (twice
									// the palette's column count): with 8 columns, 16 are kept and
									// the oldest at the end are dropped.
									while (CustomColorStore.getRegistry().size() > CustomColorStore.getColors().length*2)
										CustomColorStore.getRegistry().remove(CustomColorStore.getRegistry().size()-1);
									// Called only to rebuild the custom swatch grid from the
									// updated registry; the return value is unused.
									getSwatchPanel();
								}
							}
						}, null);
						// The dialog starts from the invoker's background color.
						colorChooser.setColor(invoker.getBackground());

						dialog.addComponentListener(new ComponentAdapter() {
							public void componentShown(ComponentEvent e) {
								dialog.toFront();
							}
						});

						// Blocks until the modal dialog closes.
						dialog.setVisible(true);
					}
				}
			});

			setGlassPane(glassPane);
			setContentPane(main);
			glassPane.setVisible(true);
		}
	}
	
	private class NoColorRootPane extends JRootPane {
		private boolean pressed, hovered;
		@SuppressWarnings("serial")
		private NoColorRootPane() {
			JPanel main = new JPanel();
			main.setLayout(new BorderLayout());
			main.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			main.add(getNoColorLabel());
			
			final JPanel glassPane = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					
					// Also highlighted permanently while the chooser has no color, marking "no
					// color" as the current choice.
					if ((pressed && hovered) || invoker.getColor() == null) {
						g.setColor(SELECTION_COLOR);
						g.drawRect(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth()-1, getNoColorLabel().getHeight()-1);
						g.setColor(SELECTION_FILL_COLOR);
						g.fillRect(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth()-1, getNoColorLabel().getHeight()-1);
					}
				}
			};
			glassPane.setOpaque(false);
			glassPane.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = true;
						glassPane.paintImmediately(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth(), getNoColorLabel().getHeight());
					}
				}
				
				public void mouseReleased(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = false;
						glassPane.paintImmediately(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth(), getNoColorLabel().getHeight());
					}
				}
				
				public void mouseEntered(MouseEvent e) {
					hovered = true;
					glassPane.paintImmediately(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth(), getNoColorLabel().getHeight());
				}
				
				public void mouseExited(MouseEvent e) {
					hovered = false;
					glassPane.paintImmediately(getNoColorLabel().getX(), getNoColorLabel().getY(), getNoColorLabel().getWidth(), getNoColorLabel().getHeight());
				}
				
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// The target is the component the popup menu was shown on.
						ColorChooser c = (ColorChooser)ColorPickerPopup.this.getInvoker();
						ColorPickerPopup.this.setVisible(false);
						// The cast selects the setColor(Color) overload with a null color.
						c.setColor((Color)null);
					}
				}
			});

			setGlassPane(glassPane);
			setContentPane(main);
			glassPane.setVisible(true);
		}
	}
	
	/**
	 * Set by showFor; the "more colors" dialog and the reshow after a removal both use it.
	 */
	ColorChooser invoker;
	
	final JLabel getMoreColorsLabel() {
		if (moreColorsLabel == null) {
			moreColorsLabel = new JLabel(Resources.translator.getString("MoreColors") + "...") {
				public void paint(Graphics g) {
					super.paint(g);
					// Right-aligned and inset by its own width: in a label 200 wide, the 12-pixel
					// image is drawn at x = 176, centered vertically.
					g.drawImage(swatchImage, this.getWidth() - swatchImage.getWidth()*2, (this.getHeight() - swatchImage.getHeight())/2, null);
				}
			};
			moreColorsLabel.setHorizontalAlignment(SwingConstants.CENTER);
			moreColorsLabel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
		}
		return moreColorsLabel;
	}
	
	/**
	 * Layout: the no-color row at the top, the palette in the centre and the more-colors row below
	 * it, all inside main, with the custom swatch grid at the bottom of the popup.
	 */
	private ColorPickerPopup() {
		this.setLayout(new BorderLayout());
		
		this.setBorder(BorderFactory.createRaisedBevelBorder());
		JPanel main = new JPanel(new BorderLayout());
		
		main.add(getColorPane(), BorderLayout.NORTH);
		main.add(new PalettePanel());
		main.add(new MoreColorsRootPane(), BorderLayout.SOUTH);
		this.add(main);
		
		this.add(getSwatchPanel(), BorderLayout.SOUTH);
		this.pack();
	}
	
	private JRootPane getColorPane() {
		if (colorPane == null) {
			colorPane = new NoColorRootPane();
		}
		return colorPane;
	}
	
	private JLabel getNoColorLabel() {
		if (noColorLabel == null) {
			// Icon is a white square crossed by a red diagonal inside the border color.
			final BufferedImage image = new BufferedImage(12,12,BufferedImage.TYPE_INT_RGB);
			Graphics g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0,0,11,11);
			g.setColor(Color.red);
			g.drawLine(11,0,0,11);
			g.setColor(BORDER_COLOR);
			g.drawRect(0,0,11,11);
			
			
			noColorLabel = new JLabel(Resources.translator.getString("NoColor")) {
				public void paint(Graphics g) {
					super.paint(g);
					g.drawImage(image, this.getWidth() - image.getWidth()*2, (this.getHeight() - image.getHeight())/2, null);
				}
			};
			noColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
			noColorLabel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
		}
		return noColorLabel;
	}
	
	/**
	 * Rebuilt on every call. Rows are the ceiling of registry size over columns: 10 colors with 8
	 * columns give 2 rows, the last padded with 6 empty swatches. An empty registry gives 0 rows
	 * and an empty panel.
	 */
	final Component getSwatchPanel() {
		if (swatchPanel == null) {
			swatchPanel = new JPanel();
		}
		int numPerRow = CustomColorStore.getColors().length;
		int rows = (CustomColorStore.getRegistry().size()/numPerRow) + ((CustomColorStore.getRegistry().size() % numPerRow) > 0 ? 1 : 0);
		
		swatchPanel.setLayout(new GridLayout(rows, numPerRow));
		// Clearing first keeps repeated calls from adding swatches twice.
		swatchPanel.removeAll();
		
		if (rows > 0) {
			for (int i = 0; i < CustomColorStore.getRegistry().size(); i++) {
				swatchPanel.add(new ColorSwatch((Color)CustomColorStore.getRegistry().get(i), true));
			}
			
			// pad the last row with empty swatches
			if (CustomColorStore.getRegistry().size() % numPerRow > 0) {
				int leftOvers = numPerRow - (CustomColorStore.getRegistry().size() % numPerRow);
				for (int i = 0; i < leftOvers; i++)
					swatchPanel.add(new ColorSwatch(null, false));
			}
		}
		
		return swatchPanel;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ColorSwatch) {
			ColorSwatch swatch = (ColorSwatch)e.getSource();
			// Ctrl-click on a custom color removes it
			if (swatch.selectable && (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
				int index = -1;
				Component[] children = swatch.getParent().getComponents();
				for (int i = 0; i < children.length; i++) {
					if (children[i] == swatch) {
						index = i;
						break;
					}
				}
				
				if (index >= 0) {
					CustomColorStore.getRegistry().remove(index);
					getSwatchPanel();
					
					// Hiding and showing again resizes the popup to the new swatch count.
					this.setVisible(false);
					
					show(invoker, 0, invoker.getHeight());
				}
				return;
			}
			
			// Padding swatches have a null color and no listener, so only real colors reach here.
			ColorChooser invoker = (ColorChooser)getInvoker();
			setVisible(false);
			invoker.setColor(swatch.color);
		}
	}
	
	private class PalettePanel extends JPanel {
		
		private PalettePanel() {
			Color[][] palette = CustomColorStore.getColors();
			
			// The palette is indexed [column][row]: the grid has palette[0].length rows and
			// palette.length columns, filled row by row. This requires at least one column.
			setLayout(new GridLayout(palette[0].length, palette.length));
			for (int i = 0; i < palette[0].length; i++) {
				for (int j = 0; j < palette.length; j++) {
					add(new ColorSwatch(palette[j][i], false));
				}
			}
		}
	}
	
	private class ColorSwatch extends JButton {
		private Color color;
		private boolean selectable;
		private ColorSwatch(Color color, boolean selectable) {
			this.color = color;
			this.selectable = selectable;
			setPreferredSize(SWATCH_SIZE);
			setMinimumSize(SWATCH_SIZE);
			setMaximumSize(SWATCH_SIZE);
			setSize(SWATCH_SIZE);
			setOpaque(false);
			
			if (this.color != null) {
				this.addActionListener(ColorPickerPopup.this);
				// Tooltip gives the RGB components as "r, g, b".
				setToolTipText(new StringBuffer().append(color.getRed()).append(", ").append(color.getGreen()).append(", ").append(color.getBlue()).toString());
			}
		}
		
		public void paint(Graphics g) {
			ColorChooser invoker = (ColorChooser)ColorPickerPopup.this.getInvoker();
			// The swatch matching the chooser's current color gets an outline and a
			// half-transparent fill in its own color.
			if (color != null && color.equals(invoker.getColor())) {
				g.setColor(color);
				g.drawRect(0,0,getWidth()-1,getHeight()-1);
				
				g.setColor(new Color(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, .5f));
				g.fillRect(0,0,getWidth()-1,getHeight()-1);
			}
			
			if (color != null) {
				g.setColor(color);
				// Inset by 3 pixels: an 18x18 swatch fills an 11x11 square at (3,3).
				g.fillRect(3,3,getWidth()-7, getHeight()-7);
			}
			g.setColor(BORDER_COLOR);
			g.drawRect(3,3,getWidth()-7, getHeight()-7);

			// While pressed, a swatch with a color gets a 50% selection-color overlay.
			if (((DefaultButtonModel)getModel()).isPressed()) {
				if (color != null) {
					g.setColor(SELECTION_COLOR);
					g.drawRect(0,0,getWidth()-1,getHeight()-1);
					g.setColor(new Color(SELECTION_COLOR.getRed()/255f, SELECTION_COLOR.getGreen()/255f, SELECTION_COLOR.getBlue()/255f, .5f));
					g.fillRect(0,0,getWidth()-1,getHeight()-1);
				}
			}
		}
	}
}
