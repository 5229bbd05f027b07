/*
 * Lists File entries for a file or folder picker and tracks one selected row. A first tap on a row
 * selects it, colours it green and tells the listener whether that entry has any listable
 * children; a second tap on the selected row enters it. enterFile replaces the list with the
 * selected entry's children and exitFile climbs back up, and both clear the selection and disable
 * entering through the listener. In folder mode only directories are listed.
 */
package com.Evnovio.EnginnerMode;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.R;

import java.io.File;
import java.io.FileFilter;

public class FileAdapter extends BaseAdapter {

    /**
     * 当前文件列表
     */
    protected File[] m_Files = null;

    /**
     * 类型
     */
    protected int m_Type = FileSelectorActivity.FILE_SELECTOR;

    /**
     * 选中文件改变监听者
     */
    protected IFileListener m_Listener = null;

    /**
     * 当前索引
     */
    protected int m_CurrentIndex = -1;

    /**
     * The listener is called without null checks during taps, enter and exit, so it must not be
     * null.
     */
    public FileAdapter(File[] f, IFileListener listener, int type) {
        m_Files = f;
        m_Listener = listener;
        m_Type = type;
    }

    protected void setFiles(File[] f) {
        m_Files = f;
    }

    @Override
    public int getCount() {
        return m_Files == null ? 0 : m_Files.length;
    }

    @Override
    public Object getItem(int position) {
        return m_Files == null || position < 0 || position >= m_Files.length ? null : m_Files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File f = null;
        // A null array or out-of-range position leaves f null, and the row is then returned
        // without being bound.
        if (m_Files != null && position >= 0 && position < m_Files.length)
            f = m_Files[position];

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.em_item_file_selecotr_list, null);
        }

        if (f != null) {
            ((TextView) convertView.findViewById(R.id.tv_Content)).setText(f.getName());

            if (!f.isFile()) {
                convertView.findViewById(R.id.img_Icon).setBackgroundResource(R.drawable.file_selector_icon);
            } else {
                convertView.findViewById(R.id.img_Icon).setBackgroundResource(0);
            }

            // The position is stored as the tag so the click listener, created anew on each bind,
            // reads which row was tapped, including on recycled views.
            convertView.setTag(position);

            if (m_CurrentIndex == position)
                convertView.setBackgroundColor(Color.GREEN);
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 当前选中该文件夹
                    if (((Integer) v.getTag()).intValue() == m_CurrentIndex) {
                        // Tapping the row that is already selected enters it, the same as the
                        // Enter button.
                        enterFile();
                    } else {
                        m_CurrentIndex = (Integer) v.getTag();
                        // notifyDataSetChanged redraws all rows so the previous selection loses
                        // its green; the direct background call colours the tapped view at once.
                        notifyDataSetChanged();
                        v.setBackgroundColor(Color.GREEN);

                        if (checkCurrentFile()) {
                            // Children are loaded only to decide whether entering is allowed; a
                            // plain file lists as null, so Enter is disabled for it.
                            File[] lst = loadFiles(m_Files[m_CurrentIndex]);

                            if (lst != null && lst.length > 0)
                                m_Listener.onEnterEnable();
                            else
                                m_Listener.onEnterUnable();
                        }
                    }
                }
            });
        }

        return convertView;
    }

    public void exitFile() {
        if (m_Files != null && m_Files.length > 0) {
            // Example: while showing the children of /a/b/c, parent is /a/b/c and root is /a/b, so
            // the list becomes /a/b's children, the level that holds c. If parent has no parent of
            // its own, the list becomes that single entry.
            File parent = m_Files[0].getParentFile();

            if (parent != null) {
                File root = parent.getParentFile();
                m_CurrentIndex = -1;
                if (root == null) {
                    setFiles(new File[]{parent});
                    notifyDataSetChanged();
                    m_Listener.onEnterUnable();
                } else {
                    // loadFiles can return null if root cannot be listed, and getCount then
                    // reports 0 rows.
                    setFiles(loadFiles(root));
                    notifyDataSetChanged();
                    m_Listener.onEnterUnable();
                }
            }
        }
    }

    protected boolean checkCurrentFile() {
        return m_Files != null && m_CurrentIndex >= 0 && m_CurrentIndex < m_Files.length;
    }

    public void enterFile() {
        if (checkCurrentFile()) {
            File[] lst = loadFiles(m_Files[m_CurrentIndex]);

            // An empty or unlistable folder is not entered, so enterFile never leaves the list
            // empty.
            if (lst != null && lst.length != 0) {
                setFiles(lst);
                m_CurrentIndex = -1;
                notifyDataSetChanged();
                m_Listener.onEnterUnable();
            }
        }
    }

    protected File[] loadFiles(File file) {
        FileFilter ff = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // Any type other than FOLDER_SELECTOR accepts every entry, folders included, so
                // navigation still works in file mode.
                return m_Type == FileSelectorActivity.FOLDER_SELECTOR ? pathname.isDirectory() : true;
            }
        };
        return file.listFiles(ff);
    }

    public File getCurrentFile() {
        return checkCurrentFile() ? m_Files[m_CurrentIndex] : null;
    }

    public interface IFileListener {

        /**
         * 无法进入文件夹
         */
        public void onEnterUnable();

        /**
         * 可以进入文件夹。
         */
        public void onEnterEnable();
    }
}
