/*
 * Lists ThemeManager's themes in a ListView. Each row is labelled with the tail of its themeId and
 * painted with that theme's background, and a tap passes the theme's id to ThemeManager.setTheme.
 * The adapter and the click listener read the same list object, so a position names the same theme
 * in both.
 */
package com.alvilix.fastestflashlight.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.theme.Theme;
import com.alvilix.fastestflashlight.theme.ThemeManager;

import java.util.List;

/**
 * The themes of ThemeManager, each on its own background; tapping one applies it.
 */
public class ThemeListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        final ThemeManager themeManager = ThemeManager.getInstance(this);
        final List<Theme> themes = themeManager.getThemes();
        ListView list = (ListView) findViewById(R.id.theme_list);
        list.setAdapter(new ArrayAdapter<Theme>(this, android.R.layout.simple_list_item_1, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_1, whose root is a TextView,
                // which is why the cast holds. The text and background are then overwritten for
                // this position.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // When the id has no '_', lastIndexOf returns -1, so substring(0) shows the whole
                // id.
                String id = themes.get(position).themeId;
                // The last part of the id names the theme, e.g. "green".
                view.setText(id.substring(id.lastIndexOf('_') + 1));
                // The background is set on every call, so a reused row view never keeps the
                // background of the row it showed before.
                view.setBackgroundResource(themes.get(position).getBackgroundRes(2));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The change goes through ThemeManager only; this screen is neither closed nor
                // recreated here.
                themeManager.setTheme(themes.get(position).themeId);
            }
        });
    }
}
