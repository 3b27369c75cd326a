/*
 * Shows one shared drop-down palette for a ColorSwatchButton. It holds a fixed grid of swatches
 * from CustomColorStore, a more-colors row that opens a modal JColorChooser, and a grid of recent
 * custom colors kept in CustomColorStore's registry. showFor rebinds the single popup to the
 * calling button and refreshes the row's icon, and a later show call displays it. Picking a
 * swatch, or confirming the chooser, hides the popup and passes the color to the button's
 * pickColor. The chooser adds custom colors and Ctrl-click removes them, and each change rebuilds
 * the custom grid.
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
import javax.swing.Box;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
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

public class SwatchColorPopup extends JPopupMenu implements ActionListener {
	
	private static final Color BORDER_COLOR = new Color(172, 168, 153);
	private static final Dimension SWATCH_SIZE = new Dimension(18, 18);
	/**
	 * Taken from the look and feel's list selection background, with a fixed color used when that
	 * key is missing.
	 */
	private static Color SELECTION_COLOR;
	private static final Color SELECTION_FILL;

	static {
		Color c = UIManager.getColor("List.selectionBackground"); //$NON-NLS-1$
		
		if (c != null)
			SELECTION_COLOR = c;
		else
			SELECTION_COLOR = new Color(153, 193, 218);
		
		// Same RGB as SELECTION_COLOR at 20% opacity. The float constructor needs each channel
		// scaled to 0..1, so 153 becomes 0.6.
		SELECTION_FILL = new Color(SELECTION_COLOR.getRed() / 255f, SELECTION_COLOR.getGreen() / 255f, SELECTION_COLOR.getBlue() / 255f, .2f);
	}
	
	/**
	 * Both are created once on first use and then reused by every button and every opening.
	 */
	static SwatchColorPopup instance;
	static JColorChooser colorChooser;
	/**
	 * Button the popup currently serves, replaced on every showFor and read by the chooser
	 * dialog's callbacks.
	 */
	ColorChooser invoker;
	
	private JLabel moreColorsLabel;
	private JPanel swatchPanel;
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances. Prepares the popup but
	 * does not display it.
	 */
	public static synchronized SwatchColorPopup showFor(ColorChooser invoker) {
		if (instance == null)
			instance = new SwatchColorPopup();

		instance.invoker = invoker;
		
		// Draws a 12x12 icon of the button's current color: the fill covers pixels 0..10 and the
		// outline at 0..11 frames it.
		BufferedImage bi = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.createGraphics();
		g.setColor(invoker.getBackground());
		g.fillRect(0, 0, 11, 11);
		g.setColor(BORDER_COLOR);
		g.drawRect(0, 0, 11, 11);
		
		instance.moreColorsLabel().setIcon(new ImageIcon(bi));
		
		return instance;
	}
	
	/**
	 * Lazy because PopupRootPane, built in the constructor, needs the label before any showFor
	 * call. LEADING puts the text before the icon.
	 */
	final JLabel moreColorsLabel() {
		if (moreColorsLabel == null) {
			moreColorsLabel = new JLabel(Resources.translator.getString("MoreColors") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			moreColorsLabel.setHorizontalAlignment(SwingConstants.CENTER);
			moreColorsLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
			moreColorsLabel.setIconTextGap(20);
			moreColorsLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		}
		return moreColorsLabel;
	}
	
	/**
	 * The palette grid and the more-colors row share an inner panel, and the custom grid sits
	 * below it at the popup's south edge.
	 */
	private SwatchColorPopup() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createRaisedBevelBorder());
		
		JPanel contents = new JPanel(new BorderLayout());
		contents.add(new PaletteGrid());
		contents.add(new PopupRootPane(), BorderLayout.SOUTH);
		
		this.add(contents);
		
		add(swatchPanel(), BorderLayout.SOUTH);
		pack();
	}
	
	/**
	 * Rebuilds the custom grid from the registry on every call, with one column per palette
	 * column. Example: 8 columns and 10 colors give 10/8 + 1 = 2 rows and 6 padding slots. An
	 * empty registry gives 0 rows and an empty panel. getColors() must be non-empty or the
	 * division fails.
	 */
	final Component swatchPanel() {
		if (swatchPanel == null) {
			swatchPanel = new JPanel();
		}
		
		int DEFAULTS_PER_ROW = CustomColorStore.getColors().length;
		int rows = CustomColorStore.getRegistry().size() / DEFAULTS_PER_ROW + (CustomColorStore.getRegistry().size() % DEFAULTS_PER_ROW > 0 ? 1 : 0);
		
		swatchPanel.setLayout(new GridLayout(rows, DEFAULTS_PER_ROW));
		// Clears the old swatches so repeated rebuilds don't pile up buttons.
		swatchPanel.removeAll();
		
		if (rows > 0) {
			// Custom swatches go in registry order ahead of any padding, so a swatch's index in
			// this panel equals its registry index.
			for (int i = 0; i < CustomColorStore.getRegistry().size(); i++) {
				SwatchButton sb = new SwatchButton((Color) CustomColorStore.getRegistry().get(i), true);
				swatchPanel.add(sb);
			}
			
			// pad the last row with empty swatches
			if (CustomColorStore.getRegistry().size() % DEFAULTS_PER_ROW > 0) {
				int colorsLeft = DEFAULTS_PER_ROW - CustomColorStore.getRegistry().size() % DEFAULTS_PER_ROW;
				for (int i = 0; i < colorsLeft; i++) {
					swatchPanel.add(new SwatchButton(null, false));
				}
			}
		}
		return swatchPanel;
	}
	
	/**
	 * Only swatches with a color carry this listener, so padding slots never reach here.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() instanceof SwatchButton) {
			SwatchButton sb = (SwatchButton) e.getSource();
			
			// Ctrl-click on a custom swatch removes it
			if (sb.custom && (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
				// Finds the clicked swatch among its siblings; that position is its registry
				// index.
				int index = -1;
				
				Component[] swatchPanelComponents = sb.getParent().getComponents();
				
				for (int i = 0; i < swatchPanelComponents.length; i++) {
					if (swatchPanelComponents[i] == sb) {
						index = i;
						break;
					}
				}
				
				if (index >= 0) {
					CustomColorStore.getRegistry().remove(index);
					// Rebuilds the grid, then hides the popup and shows it again under the button
					// so it reappears with the new rows.
					swatchPanel();
					setVisible(false);
					
					show(invoker, 0, invoker.getHeight());
				}
				
				return;
			}
			
			// getInvoker() is the component from the last show call and must be a
			// ColorChooser.
			ColorChooser cb = (ColorChooser) getInvoker();
			setVisible(false);
			
			cb.pickColor(sb.color);
		}
	}
	
	/**
	 * Each inner array of getColors() becomes one column. The grid has colors[0].length rows and
	 * colors.length columns and fills row by row, so j moves across and i moves down. Every inner
	 * array is read as being as long as the first.
	 */
	private class PaletteGrid extends JPanel {
		private PaletteGrid() {
			
			Color[][] colors = CustomColorStore.getColors();
			setLayout(new GridLayout(colors[0].length, colors.length));
			for (int i = 0; i < colors[0].length; i++) {
				for (int j = 0; j < colors.length; j++) {
					add(new SwatchButton(colors[j][i], false));
				}
			}
		}
	}

	/**
	 * A null color makes an inert padding slot with no listener or tooltip. custom marks registry
	 * swatches, the only ones Ctrl-click can remove.
	 */
	private class SwatchButton extends JButton {
		private boolean custom;
		private Color color;
		
		private SwatchButton(Color color, boolean custom) {
			this.color = color;
			this.custom = custom;
			setPreferredSize(SWATCH_SIZE);
			setMinimumSize(SWATCH_SIZE);
			setMaximumSize(SWATCH_SIZE);
			setSize(SWATCH_SIZE);
			setOpaque(false);
			if (color != null) {
				addActionListener(SwatchColorPopup.this);
				setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		
		/**
		 * Replaces all button painting, so no look-and-feel face is drawn. It layers a
		 * half-transparent highlight while pressed, then a translucent frame when the swatch
		 * matches the invoker's background, then the color square inset by 3 with its gray border.
		 * On an 18x18 swatch the square is 11 pixels wide.
		 */
		public void paint(Graphics g) {
			if (((DefaultButtonModel) getModel()).isPressed() && color != null) {
				g.setColor(SELECTION_COLOR);
				g.drawRect(0, 0, (getWidth() - 1), (getHeight() - 1));
				
				g.setColor(new Color(SELECTION_COLOR.getRed() / 255f, SELECTION_COLOR.getGreen() / 255f, SELECTION_COLOR.getBlue() / 255f, .5f));
				g.fillRect(0, 0, (getWidth() - 1), (getHeight() - 1));
			}
			
			// Every swatch, padding included, runs this cast, so the popup must be shown on a
			// ColorChooser.
			ColorChooser cb = (ColorChooser) getInvoker();
			if (color != null && color.equals(cb.getBackground())) {
				g.setColor(color);
				g.drawRect(0, 0, (getWidth() - 1), (getHeight() - 1));
				
				g.setColor(new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, .5f));
				g.fillRect(0, 0, (getWidth() - 1), (getHeight() - 1));
			}
			
			if (color != null) {
				g.setColor(color);
				g.fillRect(3, 3, getWidth() - 7, getHeight() - 7);
			}
			
			g.setColor(BORDER_COLOR);
			g.drawRect(3, 3, getWidth() - 7, getHeight() - 7);
		}
	}
	
	/**
	 * A root pane so a glass pane can lie over the more-colors label, painting its pressed
	 * highlight and taking its clicks. pressed is true between a left press and the release.
	 */
	class PopupRootPane extends JRootPane {
		boolean pressed;
		
		private PopupRootPane() {
			final JPanel content = new JPanel();
			content.setLayout(new BorderLayout());
			// 3-pixel struts pad the label on all four sides.
			content.add(Box.createRigidArea(new Dimension(3, 3)), BorderLayout.NORTH);
			content.add(Box.createRigidArea(new Dimension(3, 3)), BorderLayout.SOUTH);
			content.add(Box.createRigidArea(new Dimension(3, 3)), BorderLayout.EAST);
			content.add(Box.createRigidArea(new Dimension(3, 3)), BorderLayout.WEST);
			content.add(moreColorsLabel());
			
			final JPanel glassPane = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					
					if (pressed) {
						g.setColor(SELECTION_COLOR);
						g.drawRect(moreColorsLabel().getX(), moreColorsLabel().getY(), moreColorsLabel().getWidth() - 1,
								moreColorsLabel().getHeight() - 1);
						g.setColor(SELECTION_FILL);
						g.fillRect(moreColorsLabel().getX(), moreColorsLabel().getY(), moreColorsLabel().getWidth() - 1,
								moreColorsLabel().getHeight() - 1);
					}
				}
			};
			
			glassPane.setOpaque(false);
			glassPane.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = true;
						// Repaints just the label area synchronously so the highlight shows while
						// the button is still held.
						glassPane.paintImmediately(moreColorsLabel().getX(), moreColorsLabel().getY(), 
								moreColorsLabel().getWidth(), moreColorsLabel().getHeight());
					}
				}

				// Swing sends the click after the release, so pressed is already false here. The
				// dialog is modal, so setVisible(true) below blocks until it closes.
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						instance.setVisible(false);
						if (colorChooser == null)
							colorChooser = new JColorChooser();
						
						// The listener runs only on OK; cancel is null, so cancelling changes
						// nothing.
						final JDialog dialog = JColorChooser.createDialog(SwingUtilities.windowForComponent(invoker), "Choose Color", true, colorChooser, 
								new ActionListener() {
									public void actionPerformed(ActionEvent ae) {
										invoker.pickColor(colorChooser.getColor());
										// remember the chosen color first, keeping at most two rows of custom colors
										if (CustomColorStore.getRegistry().isEmpty() || !colorChooser.getColor().equals(CustomColorStore.getRegistry().firstElement())) {
											// Only the first entry is compared, so picking the
											// newest color again adds nothing, while an older
											// color is added again at the front.
											CustomColorStore.getRegistry().add(0, colorChooser.getColor());
											
											// Trims the oldest colors from the end; with 8 palette
											// columns a 17th color drops the last one.
											while (CustomColorStore.getRegistry().size() > (CustomColorStore.getColors().length * 2))
												CustomColorStore.getRegistry().remove(CustomColorStore.getRegistry().size() - 1);
											swatchPanel();
										}
									}
								}, null);
						
						// Starts the chooser at the button's current color before the dialog
						// appears.
						colorChooser.setColor(invoker.getBackground());
						dialog.addComponentListener(new ComponentAdapter() {
							public void componentShown(ComponentEvent componentevent) {
								dialog.toFront();
							}
						});
						dialog.setVisible(true);
					}
				}

				public void mouseReleased(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						pressed = false;
						glassPane.paintImmediately(moreColorsLabel().getX(), moreColorsLabel().getY(), 
								moreColorsLabel().getWidth(), moreColorsLabel().getHeight());
					}
				}
			});
			
			// setGlassPane keeps the old glass pane's visibility, which is hidden by default, so
			// the new pane is made visible to paint and get mouse events.
			setGlassPane(glassPane);
			setContentPane(content);
			glassPane.setVisible(true);
		}
	}
}
