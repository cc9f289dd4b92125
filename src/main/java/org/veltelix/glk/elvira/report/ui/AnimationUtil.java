/*
 * Holds static Swing animation helpers. fadeAndSetText swaps a text field's text, then uses a
 * Swing timer to step the foreground from the background color to the field's own text color.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Small Swing animations.
 */
public final class AnimationUtil {
    /**
     * Client property key that keeps a field's first foreground. A fade started while another is
     * still running therefore ends at the real text color, not a halfway one.
     */
    private static final String TEXT_COLOR = "AnimationUtil.textColor";
    private static final int STEPS = 10;
    private static final int STEP_MILLIS = 30;

    private AnimationUtil() {
    }

    /**
     * Sets the text, then fades it in from the field's background color to its text color.
     */
    public static void fadeAndSetText(final JTextField field, String text) {
        Color stored = (Color) field.getClientProperty(TEXT_COLOR);
        if (stored == null) {
            stored = field.getForeground();
            field.putClientProperty(TEXT_COLOR, stored);
        }
        final Color to = stored;
        final Color from = field.getBackground();
        field.setText(text);
        // Starting at the background color hides the new text at first.
        field.setForeground(from);
        final Timer timer = new Timer(STEP_MILLIS, null);
        timer.addActionListener(new ActionListener() {
            private int step = 0;

            @Override
            public void actionPerformed(ActionEvent e) {
                step++;
                // Linear step: with red going from 255 to 0, step 5 gives f = 0.5 and red (int)
                // 127.5 = 127, while step 10 gives f = 1 and exactly the target.
                float f = step / (float) STEPS;
                field.setForeground(new Color(
                        (int) (from.getRed() + f * (to.getRed() - from.getRed())),
                        (int) (from.getGreen() + f * (to.getGreen() - from.getGreen())),
                        (int) (from.getBlue() + f * (to.getBlue() - from.getBlue()))));
                // Ten ticks of 30 ms each, about 300 ms in all, then the timer stops itself.
                if (step >= STEPS) {
                    timer.stop();
                }
            }
        });
        timer.start();
    }
}
