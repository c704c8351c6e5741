/*
 * Shows the about screen by inflating the about layout and setting its title from string
 * resources.
 */
package cn.com.jaltara.freebicycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * <p>
 * 关于我们
 * </p>
 */
public class AboutActivity extends Activity
{
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.about);
        setTitle(R.string.aboutTitle);
    }
}
