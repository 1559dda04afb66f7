/*
 * Shows the stored block list read-only in a plain list, one number per row, with a separate view
 * shown when there are none.
 */
package com.bellenor.callend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

/**
 * The blocked numbers, stored comma-separated under "block_list" in the "call_end" preferences.
 */
public class BlockListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        String stored = PreferenceStore.getInstance("call_end").getString("block_list", "");
        // An empty string would split into one blank entry, so it maps to no rows instead;
        // "123,456" gives two rows.
        String[] numbers = stored.isEmpty() ? new String[0] : stored.split(",");
        ListView list = (ListView) findViewById(R.id.block_list);
        list.setEmptyView(findViewById(R.id.block_list_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
    }
}
