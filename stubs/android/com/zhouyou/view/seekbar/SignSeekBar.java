// Small stand-in for com.zhouyou.view.seekbar.SignSeekBar (SignSeekBar library), which no registry serves.
// A SeekBar whose maximum and progress are set through its config builder.
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Only max and progress take effect here; unit and sectionCount are stored but never drawn, unlike
 * the library, which shows the unit and the section marks.
 */
public class SignSeekBar extends SeekBar {

    private String unit = "";
    private int sectionCount = 1;

    public SignSeekBar(Context context) {
        super(context);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public class ConfigBuilder {
        private String unit = SignSeekBar.this.unit;
        private int sectionCount = SignSeekBar.this.sectionCount;
        private int progress = getProgress();
        private int max = getMax();

        public ConfigBuilder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder max(int max) {
            this.max = max;
            return this;
        }

        public void build() {
            SignSeekBar.this.unit = unit;
            SignSeekBar.this.sectionCount = sectionCount;
            setMax(max);
            setProgress(progress);
        }
    }
}
