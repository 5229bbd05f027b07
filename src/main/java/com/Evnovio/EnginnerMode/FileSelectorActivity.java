/*
 * Lets the user browse external storage and return one chosen path to the caller. onCreate quits
 * with a toast if storage is not mounted; otherwise it takes a start entry from the "base_dir"
 * extra, hands it to a FileAdapter along with the "type" extra, and wires Enter, Exit, Cancel and
 * Confirm to that adapter. Confirm returns the selected path under "select_dir" with RESULT_OK,
 * and Cancel returns RESULT_CANCELED.
 */
package com.Evnovio.EnginnerMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.privaria.smarthome.R;

import java.io.File;

public class FileSelectorActivity extends Activity {

    /**
     * Passed in the "type" extra and compared by FileAdapter's filter, where this value limits the
     * list to directories.
     */
    public static final int FOLDER_SELECTOR = 1;

    public static final int FILE_SELECTOR = 2;

    /**
     * 基准位置
     */
    protected File m_Base = null;

    /**
     * Adapter
     */
    protected FileAdapter m_Adapter = null;

    public static final String TAG_SELECTED_DIR = "select_dir";

    public static final String TAG_SELECTOR_TYPE = "type";

    public static final String TAG_BASE_DIR = "base_dir";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.em_activity_file_selector);

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "没有找到可用的存储设备", Toast.LENGTH_LONG).show();
            finish();
        } else {
            String base = getIntent().getStringExtra(TAG_BASE_DIR);

            // A missing or empty extra, or a path that does not exist, falls back to the external
            // storage root.
            if (TextUtils.isEmpty(base)) {
                m_Base = Environment.getExternalStorageDirectory();
            } else {
                m_Base = new File(base);
                if (!m_Base.exists()) {
                    m_Base = Environment.getExternalStorageDirectory();
                }
            }

            // The list starts with the base entry as its only row, so the user first selects it
            // and then enters it.
            m_Adapter = new FileAdapter(new File[]{m_Base}, new FileAdapter.IFileListener() {
                @Override
                public void onEnterUnable() {
                    // The adapter disables or enables Enter after each selection, enter and exit;
                    // before any of these the button keeps the state set by the layout.
                    findViewById(R.id.btn_Enter).setEnabled(false);
                }

                @Override
                public void onEnterEnable() {
                    findViewById(R.id.btn_Enter).setEnabled(true);
                }
            }, getIntent().getIntExtra(TAG_SELECTOR_TYPE, FILE_SELECTOR));
            ListView list = ((ListView) findViewById(R.id.lst_Files));
            list.setAdapter(m_Adapter);
            findViewById(R.id.btn_Enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_Adapter.enterFile();
                }
            });
            findViewById(R.id.tv_Exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_Adapter.exitFile();
                }
            });

            findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileSelectorActivity.this.setResult(RESULT_CANCELED, null);
                    finish();
                }
            });

            findViewById(R.id.btn_Confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File f = m_Adapter.getCurrentFile();

                    // Nothing is selected right after entering or leaving a folder, because both
                    // clear the selection, so a message is shown and the screen stays open.
                    if (f == null) {
                        Toast.makeText(FileSelectorActivity.this, "您还未选择文件。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FileSelectorActivity.this, f.getPath(), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        // In file mode the returned path may be a file or a directory, since both
                        // can be selected.
                        intent.putExtra(TAG_SELECTED_DIR, f.getPath());
                        FileSelectorActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

}
