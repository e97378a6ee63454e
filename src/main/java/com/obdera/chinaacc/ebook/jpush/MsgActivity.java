/*
 * Shows stored push messages newest first and lets the user run or delete them. onCreate queries
 * JPushHistoryContentProvider for six columns ordered by date descending, binds the cursor to
 * MyCursorAdapter and registers JPushContentObserver on the history URI. Each change posts a
 * message to handler, which reruns the same query and swaps the cursor. Tapping a row, or choosing
 * the run item in the context menu, rebuilds a Command from the row's action and data and executes
 * it; the delete item removes the row by _id and re-queries directly. onDestroy unregisters the
 * observer, drops pending messages and releases the cursor.
 */
package com.obdera.chinaacc.ebook.jpush;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.frame.jpush.core.Command;
import com.obdera.frame.jpush.core.CommandFactory;

public class MsgActivity extends ListActivity {

    /**
     * Holds the list's cursor from onCreate until onDestroy replaces it with null; every refresh
     * swaps a new cursor into it.
     */
    private CursorAdapter adapter;
    private JPushContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_layout);
        initTitleBar();
        // 更新ListView视图，显示最新接收的消息
        ContentResolver cr = this.getContentResolver();
        // A null selection lets the provider limit rows to this app's package. The same projection
        // and DESC order are repeated in handler and onContextItemSelected, so a change here must
        // be made in all three places.
        Cursor c = cr.query(JPushHistoryContentProvider.URI_JPUSH_HISTORY, new String[]{JPushHistoryContentProvider._ID,
                        JPushHistoryContentProvider.ACTION, JPushHistoryContentProvider.DATA,
                        JPushHistoryContentProvider.MESSAGE, JPushHistoryContentProvider.TITLE,
                        JPushHistoryContentProvider.DATE},
                null,
                null,
                JPushHistoryContentProvider.DATE + " DESC");
        // 绑定数据到CursorAdapter
        adapter = new MyCursorAdapter(this, c, true);
        // 将Adapter绑定到ListView
        ListView listView = getListView();
        listView.setAdapter(adapter);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Because the observer is built with handler, onChange runs on the main thread.
        // Registering with notifyForDescendants set to true also catches the row URIs that the
        // provider's insert notifies.
        observer = new JPushContentObserver(handler);
        getContentResolver().registerContentObserver(
                JPushHistoryContentProvider.URI_JPUSH_HISTORY, true, observer);

    }

    @Override
    protected void onDestroy() {
        // The observer is removed first so no new refresh can be posted, and pending messages are
        // cleared next so handler cannot re-query after the cursor is released.
        getContentResolver().unregisterContentObserver(observer);
        handler.removeCallbacksAndMessages(null);
        // changeCursor closes the current cursor.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Created on the UI thread during activity construction; any message, whatever its what value,
     * re-queries the history and replaces the adapter's cursor.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContentResolver cr = MsgActivity.this.getContentResolver();
            Cursor c = cr.query(JPushHistoryContentProvider.URI_JPUSH_HISTORY, new String[]{
                            JPushHistoryContentProvider._ID,
                            JPushHistoryContentProvider.ACTION,
                            JPushHistoryContentProvider.DATA,
                            JPushHistoryContentProvider.MESSAGE,
                            JPushHistoryContentProvider.TITLE,
                            JPushHistoryContentProvider.DATE},
                    null,
                    null,
                    JPushHistoryContentProvider.DATE + " DESC");
            adapter.changeCursor(c);
            adapter.notifyDataSetChanged();
        }

    };

    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.head_title);
        titleTv.setText("消息");
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * getItemAtPosition returns the adapter's cursor already moved to that row, so its columns are
     * read directly. CommandFactory builds a Command from the row's action and data strings, and
     * it runs with the application context.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // 执行命令
        Cursor c = (Cursor) l.getItemAtPosition(position);

        Command cmd = CommandFactory.getInstance(c.getString(c.getColumnIndex(JPushHistoryContentProvider.ACTION)),
                c.getString(c.getColumnIndex(JPushHistoryContentProvider.DATA)));
        cmd.exe(this.getApplicationContext());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_msg, menu);
        menu.setHeaderTitle("请选择操作");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the list position of the long-pressed row; both menu actions read the
        // row through it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_delete:

                // The provider's delete sends no change notification, so the list is re-queried
                // here on success. A delete that removes 0 rows shows nothing but still consumes
                // the menu item.
                if (deleteMsg(info.position)) {
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // 重新寻找消息
                    ContentResolver cr = this.getContentResolver();
                    Cursor c = cr.query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
                            new String[]{JPushHistoryContentProvider._ID,
                                    JPushHistoryContentProvider.ACTION,
                                    JPushHistoryContentProvider.DATA,
                                    JPushHistoryContentProvider.MESSAGE,
                                    JPushHistoryContentProvider.TITLE,
                                    JPushHistoryContentProvider.DATE},
                            null,
                            null,
                            JPushHistoryContentProvider.DATE + " DESC");
                    adapter.changeCursor(c);
                    adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_exe: {
                // 执行命令
                Cursor c = (Cursor) getListView().getItemAtPosition(info.position);

                Command cmd = CommandFactory.getInstance(c.getString(c.getColumnIndex(JPushHistoryContentProvider.ACTION)),
                        c.getString(c.getColumnIndex(JPushHistoryContentProvider.DATA)));
                cmd.exe(this.getApplicationContext());
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Reads the _id through the cursor at position and deletes that single row; it returns true
     * when at least one row was removed.
     */
    private boolean deleteMsg(int position) {
        Cursor c = (Cursor) getListView().getItemAtPosition(position);
        int _id = c.getInt(c.getColumnIndex(JPushHistoryContentProvider._ID));
        ContentResolver cr = getContentResolver();
        int result = cr.delete(JPushHistoryContentProvider.URI_JPUSH_HISTORY, "_id=?",
                new String[]{String.valueOf(_id)});
        return result > 0;

    }

    class JPushContentObserver extends ContentObserver {

        private Handler mHandler;

        public JPushContentObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        /**
         * The two-argument onChange exists from API 16. The value 1 is never inspected, because
         * handler refreshes on any message.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mHandler.sendEmptyMessage(1);
            Log.v("JPUSH", "uri:" + uri.toString());

            super.onChange(selfChange, uri);
        }

    }

    /**
     * newView inflates msg_list_item, and bindView fills each row with the title, the message and
     * a relative time label.
     */
    class MyCursorAdapter extends CursorAdapter {

        public MyCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public MyCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            TextView tvContent = (TextView) view.findViewById(R.id.content);
            TextView tvTime = (TextView) view.findViewById(R.id.time);

            tvTitle.setText(cursor.getString(cursor.getColumnIndex(JPushHistoryContentProvider.TITLE)));
            tvContent.setText(cursor.getString(cursor.getColumnIndex(JPushHistoryContentProvider.MESSAGE)));
            // date holds epoch milliseconds, as the provider's insert default stores it, and
            // getShiCha turns it into a label such as "3天前".
            tvTime.setText(TimeUtils.getShiCha(cursor.getLong(cursor.getColumnIndex(JPushHistoryContentProvider.DATE))));
        }

        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {
            View inflate = View.inflate(context, R.layout.msg_list_item, null);
            return inflate;
        }

    }
}
