package com.renvetro.audio.jacbr2;

public final class PreferenceItem {
    private int value = 0;
    private boolean enabled = false;
    private int titleResId = 0;
    private String subtitle = null;

    public PreferenceItem() {
    }

    public PreferenceItem(int value, boolean checked) {
        this.value = value;
        this.enabled = checked;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setTitleResId(int titleId) {
        this.titleResId = titleId;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final boolean hasTitle() {
        return this.titleResId != 0 || (this.subtitle != null && !this.subtitle.equals(""));
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final CharSequence getSubtitle() {
        return this.subtitle;
    }
}
