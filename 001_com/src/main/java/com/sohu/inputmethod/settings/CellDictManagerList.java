/*
 * Shows the cell dictionaries found on the SD card and four buttons that open web pages in a
 * viewer app. onCreate wires each button once; onResume rescans the directory and rebuilds the
 * list each time the screen comes back, so files added meanwhile show up.
 */
package com.sohu.inputmethod.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.SimpleAdapter;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.shotdict.HotDictUpdate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cell dictionaries that the input method keeps, by name and size, and the buttons that open
 * the pages where more are found.
 */
public class CellDictManagerList extends ListActivity {
    /**
     * Parallel to LINKS: the button at index i opens the link at index i, so both arrays need the
     * same length and order.
     */
    private static final int[] BUTTONS = { R.id.cell_manager_button_firstpage,
            R.id.cell_manager_button_group, R.id.cell_manager_button_rank,
            R.id.cell_manager_button_search };
    private static final int[] LINKS = { R.string.recommend_cell_link, R.string.group_cell_link,
            R.string.rank_cell_link, R.string.search_cell_link };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cell_manager_list_view);
        for (int i = 0; i < BUTTONS.length; i++) {
            // Parsed once per button here; the final local lets each listener keep its own link.
            final Uri link = Uri.parse(getString(LINKS[i]));
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, link));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listFiles gives null when the directory is missing or unreadable; the loop's null check
        // then leaves the list empty.
        File[] files = new File(HotDictUpdate.CELL_DICT_SCAN_PATH_SD).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(HotDictUpdate.CELL_SUBFIX);
            }
        });
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; files != null && i < files.length; i++) {
            Map<String, String> row = new HashMap<String, String>();
            String name = files[i].getName();
            // Only the name without the suffix is shown: a file named "cities" followed by
            // CELL_SUBFIX appears as "cities".
            row.put("name", name.substring(0, name.length() - HotDictUpdate.CELL_SUBFIX.length()));
            row.put("size", Formatter.formatFileSize(this, files[i].length()));
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "name", "size" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }
}
