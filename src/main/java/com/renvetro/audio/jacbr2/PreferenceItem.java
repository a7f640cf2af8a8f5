/*
 * Holds one preferences list entry: a title resource id, whether it shows a check box, and an
 * optional subtitle given either as a resource id or as text.
 */
package com.renvetro.audio.jacbr2;

public final class PreferenceItem {
    private int titleResId = 0;
    private boolean hasCheckBox = false;
    private int subtitleResId = 0;
    private String subtitle = null;

    public PreferenceItem() {
    }

    public PreferenceItem(int titleResId, boolean hasCheckBox) {
        this.titleResId = titleResId;
        this.hasCheckBox = hasCheckBox;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final void setSubtitleResId(int subtitleResId) {
        this.subtitleResId = subtitleResId;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getSubtitleResId() {
        return this.subtitleResId;
    }

    /**
     * True when either subtitle form is set; for example, id 0 with text "" or null gives false,
     * while id 0 with "On" gives true.
     */
    public final boolean hasSubtitle() {
        return this.subtitleResId != 0 || (this.subtitle != null && !this.subtitle.equals(""));
    }

    public final boolean hasCheckBox() {
        return this.hasCheckBox;
    }

    public final CharSequence getSubtitle() {
        return this.subtitle;
    }
}
