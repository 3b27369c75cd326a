package com.solvalio.pdf.gui;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Flat toolbar button: no focus ring, a border only on roll-over, a fixed square size. An
 * alternate icon, when set, is shown while the pointer is over the button. A popup menu, when
 * set, opens under the button on a click instead of firing the action.
 */
public class ToolbarButton extends JButton {
	public static final Dimension DEFAULT_SIZE = new Dimension(28, 28);

	private Icon alternateIcon;
	private JPopupMenu popupMenu;

	public ToolbarButton() {
		this(DEFAULT_SIZE);
	}

	public ToolbarButton(Dimension size) {
		setFocusable(false);
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		setButtonSize(size == null ? DEFAULT_SIZE : size);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if (isEnabled())
					setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		});
	}

	public void setButtonSize(Dimension size) {
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	public void setAlternateIcon(Icon icon) {
		alternateIcon = icon;
		setRolloverIcon(icon);
	}

	public Icon getAlternateIcon() {
		return alternateIcon;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent event) {
		if (popupMenu != null) {
			popupMenu.show(this, 0, getHeight());
			return;
		}
		super.fireActionPerformed(event);
	}
}
