/*
 * Shows one book note with its quoted passage, either for editing (mode 2, from the "state_key"
 * extra) or for viewing (mode 1), and embeds voice recordings in the editor text. The "note" extra
 * supplies the NoteEntity; processLogic builds the view for the current mode, and switchToEditMode
 * reruns it to move from viewing to editing. Saving runs saveNote, then saveWithMedia when the
 * text holds media, then saveContent to sync, then finishWithResult, which writes the NoteItem to
 * NoteStore. Deleting runs deleteNote, then a sync, then saveAndFinish. The public
 * show/insert/update methods redraw the recording and playback panels around a shared
 * VoiceRecorder.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment;
import com.obdera.chinaacc.ebook.read.model.MediaItem;
import com.obdera.chinaacc.ebook.read.model.NoteEntity;
import com.obdera.chinaacc.ebook.read.model.NoteItem;
import com.obdera.chinaacc.ebook.read.model.NoteItemManager;
import com.obdera.chinaacc.ebook.read.model.NoteStore;
import com.obdera.chinaacc.ebook.read.model.PageInfo;
import com.obdera.chinaacc.ebook.read.model.ReadCache;
import com.obdera.chinaacc.ebook.read.model.ReadSession;
import com.obdera.chinaacc.ebook.read.task.MediaUploader;
import com.obdera.chinaacc.ebook.read.task.VoiceSyncTask;
import com.obdera.chinaacc.ebook.read.util.ClickUtil;
import com.obdera.chinaacc.ebook.read.util.VoiceRecorder;
import com.obdera.chinaacc.ebook.read.view.MixedEditText;
import com.obdera.chinaacc.ebook.read.view.ReadMovementMethod;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TextUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 笔记详情页
 */
public class NoteActivity extends AppBaseActivity {
    /**
     * Result code for a new note (entity flag 102) and for a delete (flag 101); updating an
     * existing note finishes without setting a result.
     */
    public static final int RESULT_CODE_SAVE = 2001;

    // 标题  (2: 编辑, 1: 查看)
    private int mode;
    /**
     * The mode as first received; handleBack decides on this, since switchToEditMode later changes
     * mode.
     */
    private int initialMode;
    private ImageView backButton;
    private TextView actionButton;

    // note 笔记内容
    private ScrollView inputScrollView;
    private TextView quoteView;
    private MixedEditText inputEditor;

    // 浮动录音
    private RelativeLayout floatRecordLayout;
    private TextView addRecordView;
    // 录音中
    private RelativeLayout recordingLayout;
    private ImageView recordPauseButton;
    private ImageView recordFinishButton;
    private ProgressBar recordProgressBar;
    private TextView recordTimeView;
    // 播放
    private RelativeLayout recordPlayLayout;
    private ImageView recordPlayPauseButton;
    private ImageView recordPlayOutButton;
    private SeekBar playProgressBar;
    private TextView playTimeView;

    private VoiceRecorder voiceRecorder;
    /**
     * Entity from the intent; copyToRecord fills it for a new note, and it is sent back in the
     * result intent.
     */
    private NoteEntity note;

    /**
     * 0 when opened for editing, 1 for viewing; saveAndFinish passes it to pushNotes and sends an
     * empty id when it is 0.
     */
    private int editMode = 0;
    /**
     * Local file paths of every recording inserted through insertVoice; after upload each one is
     * renamed to its uploaded name or deleted.
     */
    private List<String> pendingLocalUrls = null;
    /**
     * Upper limit checked against countVoiceRecords before a new recording may start.
     */
    private int maxVoiceRecords = 3; //最多语音条数
    private int quoteOffset = 0;
    /**
     * Format resource that takes minutes and seconds as its two arguments.
     */
    private String timerFormat;

    private NoteStore noteStore;
    /**
     * Item being saved or deleted; saveNote or deleteNote must set it before saveContent,
     * finishWithResult or saveAndFinish dereference it.
     */
    private NoteItem currentNote;
    /**
     * Built on first use and reused afterwards, so the callback and item list bound at creation
     * apply to every later start.
     */
    private VoiceSyncTask voiceSyncTask;
    /**
     * Text shown in view mode, used by handleBack to tell whether anything changed; set only by
     * showViewMode.
     */
    private String originalContent = null;


    @Override
    protected void setContentLayout() {
        super.setContentLayout();
        setContentView(R.layout.activity_read_note);
    }

    @Override
    protected void initData() {
        // Lets the hardware volume keys adjust the media stream that playback uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        timerFormat = getResources().getString(R.string.timer_format);
        //笔记录音
        voiceRecorder = new VoiceRecorder(this);
        //初始化
        Intent intent = getIntent();
        // The default 0 matches neither branch in processLogic, so no mode view is set up.
        mode = intent.getIntExtra("state_key", 0);
        initialMode = mode;
        note = (NoteEntity) intent.getSerializableExtra("note");
        noteStore = new NoteStore();
        pendingLocalUrls = new ArrayList<>();
        // finish() does not stop the setup that follows, so processLogic also returns early on a
        // null note.
        if (note == null) {
            ToastUtil.show(context, R.string.param_note_is_empty);
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        // head title
        backButton = (ImageView) findViewById(R.id.iv_head_left);
        actionButton = (TextView) findViewById(R.id.tv_head_right);
        // note content
        quoteView = (TextView) findViewById(R.id.tv_book_quote);
        inputScrollView = (ScrollView) findViewById(R.id.sv_note_input);
        inputEditor = (MixedEditText) findViewById(R.id.et_note_input);
        //浮动录音
        floatRecordLayout = (RelativeLayout) findViewById(R.id.rl_float_record);
        addRecordView = (TextView) findViewById(R.id.tv_add_record);
        // 录音中
        recordingLayout = (RelativeLayout) findViewById(R.id.rl_recording);
        recordPauseButton = (ImageView) findViewById(R.id.iv_record_pause);
        recordFinishButton = (ImageView) findViewById(R.id.iv_record_finish);
        recordProgressBar = (ProgressBar) findViewById(R.id.iv_record_progress);
        recordTimeView = (TextView) findViewById(R.id.tv_record_time);

        recordPlayLayout = (RelativeLayout) findViewById(R.id.rl_record_play);
        recordPlayPauseButton = (ImageView) findViewById(R.id.iv_record_play_pause);
        recordPlayOutButton = (ImageView) findViewById(R.id.iv_record_Play_out);
        playProgressBar = (SeekBar) findViewById(R.id.sb_Play_progress);
        // 进度条max 10000
        playProgressBar.setMax(10000);
        playTimeView = (TextView) findViewById(R.id.tv_record_play_time);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        floatRecordLayout.setOnClickListener(this);
        recordPauseButton.setOnClickListener(this);
        recordFinishButton.setOnClickListener(this);
        recordPlayPauseButton.setOnClickListener(this);
        recordPlayOutButton.setOnClickListener(this);
        playProgressBar.setOnSeekBarChangeListener(seekBarListener);
        // listener
        inputEditor.addTextChangedListener(textWatcher);
        // While the editor reports it is not editable, each change is answered with the
        // destination slice it would replace, so nothing changes: typing at a caret (dstart ==
        // dend) inserts "", and a deletion puts the removed text back.
        InputFilter inputFilter = new InputFilter() {
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (inputEditor != null && !inputEditor.isEditable()) {
                    return dest.subSequence(dstart, dend);
                }
                return source;
            }
        };
        inputEditor.setFilters(new InputFilter[] { inputFilter });

    }

    @Override protected void processLogic() {
        if (note == null) {
            return;
        }
        // Only edit mode installs ReadMovementMethod; editMode records which mode the screen was
        // built in.
        if (mode == 2) {
            editMode = 0;
            showEditView();
            inputEditor.setMovementMethod(ReadMovementMethod.getInstance());
        } else if (mode == 1) {
            editMode = 1;
            showViewMode();
        }

    }

    /**
     * 编辑状态
     */
    public void showEditView() {
        // Each call replaces the whole soft-input mode, so the window keeps only the adjust-resize
        // value; showKeyboard opens the keyboard explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionButton.setText("保存");
        quoteView.setText(note.noteQuoteContent);
        inputScrollView.setVisibility(View.VISIBLE);
        inputEditor.setEnabled(true);
        floatRecordLayout.setVisibility(View.VISIBLE);
        addRecordView.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        recordPlayLayout.setVisibility(View.GONE);
        showKeyboard();
    }

    /**
     * 查看状态
     */
    private void showViewMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        actionButton.setText("删除");
        inputScrollView.setVisibility(View.VISIBLE);
        quoteView.setText(note.noteQuoteContent);
        // Snapshot taken before any editing, for the unchanged check in handleBack.
        originalContent = note.getContent();
        quoteOffset = inputEditor.computeOffset(note.getContent());
        // The disabled editor is read-only here; switchToEditMode enables it again through
        // showEditView.
        inputEditor.setEnabled(false);
        floatRecordLayout.setVisibility(View.GONE);
        recordPlayLayout.setVisibility(View.GONE);
        hideKeyboard();
        // Scrolls back to the top 200 ms later instead of at once, after the text and quote set
        // above.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                inputScrollView.scrollTo(0, 0);
            }
        }, 200);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_head_left:
                onBackPressed();
                break;
            case R.id.tv_head_right:
                onActionClick();
                break;
            case R.id.rl_float_record:
                // A recording can start only with a network connection and fewer than
                // maxVoiceRecords recordings already in the text.
                if (NetUtil.isNetworkAvailable(context)) {
                    if (countVoiceRecords() < maxVoiceRecords) {
                        voiceRecorder.startRecording(false);
                    } else {
                        ToastUtil.show(context, "语音笔记最多只支持" + maxVoiceRecords + "条语音");
                    }
                } else {
                    ToastUtil.show(context, "语音笔记只支持在线，请检查网络环境");
                }
                break;
            case R.id.iv_record_pause:
                // Skipped when ClickUtil.isFastClick(1000) reports a fast repeat tap.
                if (!ClickUtil.isFastClick(1000)) {
                    voiceRecorder.pauseRecording(false);
                }
                break;
            case R.id.iv_record_finish:
                voiceRecorder.finishRecording(false);
                break;
            case R.id.iv_record_play_pause:
                // The play/pause button calls seekTo with the recorder's current progress fraction
                // instead of a separate pause call.
                voiceRecorder.seekTo(voiceRecorder.getProgress());
                break;
            case R.id.iv_record_Play_out:
                voiceRecorder.stopPlayback();
                break;

        }
    }

    /**
     * 切换到编辑模式
     */
    public void switchToEditMode() {
        // Acts only from view mode; rerunning processLogic with mode 2 sets editMode to 0 and
        // rebuilds the screen as the edit view.
        if (mode != 2 && mode == 1) {
            mode = 2;
            processLogic();
        }
    }

    /**
     * 返回键
     */
    @Override public void onBackPressed() {
        handleBack();
    }

    /**
     * 保存笔记
     */
    private void saveNote() {
        hideKeyboard();
        // The second test rejects whitespace-only text: "   " passes the first check but trims to
        // "".
        if (TextUtil.isNotEmpty(inputEditor.getText().toString()) && TextUtil.isNotEmpty(inputEditor.getText().toString().trim())) {
            showLoading("正在保存，请稍等...");
            // 笔记具体操作
            if (TextUtil.isNotEmpty(note.getNoteId())) {
                currentNote = noteStore.findItem(note.getNoteId());
                if (currentNote != null) {
                    currentNote.noteId = note.getNoteId();
                }
            } else {
                currentNote = NoteItemManager.getInstance().createItem(PageExtra.getCurrent(), 4);
                if (currentNote != null) {
                    currentNote.htmlIndex = ReadView.getHtmlIndex();
                    currentNote.noteType = 4;
                    currentNote.noteId = UUID.randomUUID().toString();
                    ReadCache.getInstance().noteItems.add(currentNote);
                }
            }
            // Store lookup or creation failed, so the screen closes without saving.
            if (currentNote == null) {
                ToastUtil.show(context, "数据保存失败");
                finish();
                return;
            }
            currentNote.content = inputEditor.getText().toString();
            // 设置操作方式
            if (TextUtil.isNotEmpty(note.getNoteId())) {
                currentNote.execFlag = NoteItem.EXEC_UPDATE;
            } else {
                currentNote.execFlag = NoteItem.EXEC_ADD;
            }
            // Sync goes through only when both sync and voice are enabled. Text containing media
            // is uploaded first, and plain text is synced directly. Otherwise the note is stored
            // locally with SYNC_NONE.
            if (PageExtra.isSyncEnabled() && ReadActivity.voiceEnabled) {
                List<String> localPaths = new ArrayList<String>();
                List<MediaItem> medias = MixedEditText.parseMedia(inputEditor.getText().toString(), localPaths);
                if (medias != null && medias.size() > 0) {
                    saveWithMedia(medias);
                } else {
                    saveContent(inputEditor.getText().toString());
                }

            } else {// 音频相关不支持==》直接保存
                finishWithResult(false, null);
            }
        } else {
            // 内容为空，不能保存
            ToastUtil.show(context, R.string.note_content_is_empty);
        }
    }

    private void saveWithMedia(List<MediaItem> medias) {
        // Offline, the note is saved locally as unsynced instead of uploaded.
        if (!NetUtil.isNetworkAvailable(context)) {
            finishWithResult(false, null);
            return;
        }
        MediaUploader uploader = new MediaUploader(new MediaUploader.UploadCallback() {
            @Override
            public void onUploaded(List<MediaItem> medias) {
                // Each recorded file is matched by local path to an uploaded item and renamed to
                // the uploaded file name in the same folder, for example ".../rec/tmp1.amr" with a
                // net URL ending "/abc.amr" becomes ".../rec/abc.amr". A recording no longer in
                // the text has no match and its file is deleted.
                for (String localPath : pendingLocalUrls) {
                    boolean changed = false;
                    for (MediaItem item : medias) {
                        String netPath = item.netUrl;
                        String itemLocalPath = item.localUrl;
                        if (localPath.equals(itemLocalPath)) {
                            netPath = netPath.subSequence(netPath.lastIndexOf("/") + 1, netPath.length()).toString();
                            itemLocalPath = itemLocalPath.subSequence(0, itemLocalPath.lastIndexOf("/") + 1).toString();
                            FileUtil.move(item.localUrl, itemLocalPath + netPath);
                            changed = true;
                            break;
                        }
                    }
                    if (!changed) {// not used, delete file.
                        FileUtil.delete(localPath);
                    }
                }
                // Local paths in the text are swapped for the uploaded URLs before the content is
                // synced.
                String content = MixedEditText.replaceLocalUrls(inputEditor.getText().toString(), medias);
                saveContent(content);
            }

            @Override
            public void onFailed() {
                // When the upload fails, the note is still stored locally, marked unsynced.
                finishWithResult(false, null);
            }
        });
        uploader.upload(medias);
    }

    private void saveContent(String msg) {
        // The content is written to both the entity and the item so both sides hold the same text.
        note.setContent(msg);
        currentNote.content = msg;
        if (NetUtil.isNetworkAvailable(context)) {
            List<NoteItem> noteItems = new ArrayList<>();
            noteItems.add(currentNote);
            if (voiceSyncTask == null) {
                voiceSyncTask = new VoiceSyncTask(context, new VoiceSyncTask.SyncCallback() {
                    @Override
                    public void onSynced(int status, String msg, List<NoteItem> notes) {
                        // Success needs status 1 and at least one returned note; the first one's
                        // actionId is stored. Anything else shows the message and saves the note
                        // as unsynced.
                        if (status == 1 && notes != null && notes.size() > 0) {
                            finishWithResult(true, notes.get(0).actionId);
                        } else {
                            ToastUtil.show(context, msg);
                            finishWithResult(false, null);
                        }
                    }
                }, noteItems);
            }
            voiceSyncTask.start();
        } else {
            finishWithResult(false, null);
        }
    }

    // 保存完成
    private void finishWithResult(boolean voiceAction, String actionId) {
        // An existing note is updated in place, with SYNC_DONE only after a successful sync, and
        // no result intent is set. A new note is inserted, copied into the entity record, and
        // returned with flag 102.
        if (TextUtil.isNotEmpty(note.getNoteId())) {// 编辑模式
            currentNote.execFlag = NoteItem.EXEC_UPDATE;
            currentNote.noteId = note.getNoteId();
            if (voiceAction) {
                currentNote.actionId = actionId;
                currentNote.syncFlag = NoteItem.SYNC_DONE;
            } else {
                currentNote.syncFlag = NoteItem.SYNC_NONE;
            }
            // 更新
            noteStore.updateItem(currentNote);
        } else { // 新建模式
            currentNote.execFlag = NoteItem.EXEC_ADD;
            if (voiceAction) {
                currentNote.actionId = actionId;
                currentNote.syncFlag = NoteItem.SYNC_DONE;
            } else {
                currentNote.syncFlag = NoteItem.SYNC_NONE;
            }
            noteStore.insertItem(currentNote);
            copyToRecord();
            Intent intent = new Intent();
            note.flag = 102;
            note.setContent(inputEditor.getText().toString());
            intent.putExtra("note", note);
            setResult(RESULT_CODE_SAVE, intent);
        }
        hideLoading();
        hideKeyboard();
        // Calls the superclass directly because this class's onBackPressed goes to handleBack,
        // which could show the dialog again.
        super.onBackPressed();
        finish();
    }

    // 删除笔记,单独处理
    private void saveAndFinish(boolean network) {
        // The entity is always marked deleted. Online, the store pushes the change; offline, the
        // item and entity are marked unsynced and the item is rewritten. Either way the caller
        // gets flag 101.
        note.execFlag = NoteEntity.EXEC_DELETE;
        if (network) {
            if (editMode == 0) {
                noteStore.pushNotes("", note.getBookId(), editMode);
            } else {
                noteStore.pushNotes(note.getNoteId(), note.getBookId(), editMode);
            }
        } else {
            // currentNote is non-null here because deleteNote returns early when it is null.
            currentNote.syncFlag = NoteItem.SYNC_NONE;
            note.isSyncs = NoteEntity.SYNC_NONE;
            noteStore.updateItem(currentNote);
        }
        Intent intent = new Intent();
        note.flag = 101;
        intent.putExtra("note", note);
        setResult(RESULT_CODE_SAVE, intent);
        hideLoading();
        finish();
    }

    /**
     * Fills the entity from the saved item and gives it a fresh UUID apart from the item's id. The
     * page URL and name come from the session page list at ReadView.getHtmlIndex(), so that index
     * must lie within the list. Ends by saving the entity.
     */
    public void copyToRecord() {
        note.setBookId(currentNote.bookId);
        note.setUserId(ReadSession.getInstance().userId);
        note.setChapterId(currentNote.chapterId);
        note.setPageId(currentNote.pageId);
        note.setContent(currentNote.content);
        note.setNoteId(UUID.randomUUID().toString());
        note.setCreateTime(currentNote.createTime);
        note.setPageUrl(((PageInfo) ReadSession.getInstance().getPageInfos().get(ReadView.getHtmlIndex())).pageUrl);
        note.setPageName(((PageInfo) ReadSession.getInstance().getPageInfos().get(ReadView.getHtmlIndex())).pageName);
        note.setQuoteStart(currentNote.quoteStart);
        note.actionId = currentNote.actionId;
        note.execFlag = currentNote.execFlag;
        note.isSyncs = currentNote.syncFlag;
        noteStore.saveEntity(note);
    }

    // 点击按钮
    private void onActionClick() {
        // The header button reads "保存" in mode 2 and "删除" in mode 1, and acts to match.
        if (mode == 2) {
            saveNote();
        } else if (mode == 1) {
            deleteNote();
        }
    }

    // 删除笔记
    private void deleteNote() {
        // With no note id, currentNote keeps its earlier value, which is null unless an earlier
        // save set it, and then the failure toast below shows.
        if (TextUtil.isNotEmpty(note.getNoteId())) {
            currentNote = noteStore.findItem(note.getNoteId());
            if (currentNote != null) {
                currentNote.noteId = note.getNoteId();
            }
        }
        if (currentNote == null) {
            ToastUtil.show(context, "数据删除失败");
            finish();
            return;
        }
        // Group id and current text are attached before the delete is synced.
        currentNote.groupId = ReadSession.getInstance().groupId;
        currentNote.content = inputEditor.getText().toString();
        currentNote.execFlag = NoteItem.EXEC_DELETE;
        // When sync or voice is disabled, deletion goes straight to a pushed save. Otherwise a
        // sync runs first: success pushes, while failure or no network leaves the delete stored
        // locally as unsynced.
        if (!PageExtra.isSyncEnabled() || !ReadActivity.voiceEnabled) {//不支持音频
            saveAndFinish(true);
        } else {
            List<NoteItem> noteItems = new ArrayList<>();
            noteItems.add(currentNote);
            if (NetUtil.isNetworkAvailable(context)) {
                if (voiceSyncTask == null) {
                    voiceSyncTask = new VoiceSyncTask(context, new VoiceSyncTask.SyncCallback() {
                        @Override
                        public void onSynced(int status, String msg, List<NoteItem> notes) {
                            if (status == 1) {
                                saveAndFinish(true);
                            } else {
                                ToastUtil.show(context, msg);
                                saveAndFinish(false);
                            }
                        }
                    }, noteItems);
                }
                voiceSyncTask.start();
            } else {
                saveAndFinish(false);
            }
        }
    }

    // 返回
    private void handleBack() {
        hideKeyboard();
        // Leaves at once when opened for editing with empty text, or opened for viewing with
        // content unchanged. Otherwise edit mode asks first: the positive "丢弃" button leaves and
        // the negative "保存" button saves. View mode simply leaves.
        if (initialMode == 2 && TextUtil.isEmpty(inputEditor.getText().toString())) {
            finish();
            // The superclass call bypasses handleBack, which this class's onBackPressed would
            // reenter.
            super.onBackPressed();
        } else if (initialMode == 1 && isContentUnchanged(originalContent, inputEditor.getText().toString())) {
            finish();
            super.onBackPressed();
        } else { // show dialog.
            if (mode == 2) {
                ExamBaseDialogFragment dialogFragment = new ExamBaseDialogFragment();
                dialogFragment.setTitle("提示");
                dialogFragment.setMessage("是保存编辑内容？");
                dialogFragment.setPositiveText("丢弃");
                dialogFragment.setNegativeText("保存");
                dialogFragment.setListener(new ExamBaseDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                        NoteActivity.super.onBackPressed();
                    }

                    @Override
                    public void onCancel() {
                        saveNote();
                        hideKeyboard();
                    }

                    @Override
                    public void onNeutral() {
                    }
                });
                dialogFragment.a(g(), "startExamDialog");
            } else if (mode == 1) {
                finish();
                super.onBackPressed();
            }
        }
    }

    // 重置录音和播放view
    public void resetRecordPlay() {
        recordPlayLayout.setVisibility(View.GONE);
        floatRecordLayout.setVisibility(View.VISIBLE);
        addRecordView.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        inputEditor.setEdited(true);
        updateRecordTime(0, 0);
    }

    /**
     * Leaving the screen stops any playback and pauses any recording in progress, passing true to
     * pauseRecording.
     */
    @Override protected void onPause() {
        if (voiceRecorder != null) {//正在播放，停止播放
            if (voiceRecorder.isPlaying()) {
                voiceRecorder.stopPlayback();
            }
            if (voiceRecorder.isRecording()) {
                voiceRecorder.pauseRecording(true);
            }
        }
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        // Releases the recorder, then turns recording off.
        if (voiceRecorder != null) {
            voiceRecorder.release();
            voiceRecorder.setRecordEnabled(false);
        }
        super.onDestroy();
    }

    /**
     * Swaps the add button for the recording panel, zeroes the timer and clears the editor's
     * edited flag while recording.
     */
    public void showRecording() {
        addRecordView.setVisibility(View.GONE);
        recordingLayout.setVisibility(View.VISIBLE);
        updateRecordTime(0, 0);
        inputEditor.setEdited(false);
    }

    /**
     * Returns to the idle record panel. A non-null item is inserted into the editor and its local
     * path tracked for the rename or delete after upload; a null item only resets the panel.
     */
    public void insertVoice(MediaItem item) {// 刷新菜单
        updateRecordTime(0, 0);
        addRecordView.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        inputEditor.setEdited(true);
        if (item != null) {
            inputEditor.addMedia(item, true);
            pendingLocalUrls.add(item.localUrl);
        }
    }

    /**
     * true shows the start icon, false the pause icon.
     */
    public void setRecordPauseIcon(boolean showRecord) {
        if (showRecord) {
            recordPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.note_record_start));
        } else {
            recordPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.note_record_pause));
        }
    }

    public void setPlayPauseIcon(boolean showPlay) {
        if (showPlay) {
            recordPlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.note_play_pause));
        } else {
            recordPlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.note_record_play_pause));
        }
    }

    /**
     * time is in seconds and is split for timerFormat: 125 gives 2 and 5.
     */
    public void updateRecordTime(int progress, int time) {
        recordProgressBar.setProgress(progress);
        String timer = String.format(timerFormat, time / 60, time % 60);
        recordTimeView.setText(timer);
    }

    /**
     * The bar position comes from the recorder's progress fraction, not from these arguments: 0.4
     * becomes 4000 out of 10000.
     */
    public void updatePlayTime(int totalTime, int time) {
        String totalTimer = String.format(timerFormat, totalTime / 60, totalTime % 60);
        String playTimer = String.format(timerFormat, time / 60, time % 60);
        playTimeView.setText(playTimer + "/" + totalTimer);
        int progress = (int) (voiceRecorder.getProgress() * 10000);
        playProgressBar.setProgress(progress);
    }

    /**
     * Shows the playback panel in place of the record button, sets the pause icon, clears the
     * edited flag, then plays the item.
     */
    public void startPlayback(MediaItem item) {
        recordPlayLayout.setVisibility(View.VISIBLE);
        floatRecordLayout.setVisibility(View.GONE);
        recordPlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.note_record_pause));
        inputEditor.setEdited(false);
        voiceRecorder.play(item);
    }

    // listener
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        // Dragging pauses progress tracking; on release the position becomes a fraction, 2500 /
        // 10000f = 0.25, passed to seekTo.
        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            voiceRecorder.pausePlaybackTracking();
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            voiceRecorder.seekTo(seekBar.getProgress() / 10000f);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Hides the keyboard using the editor's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.inputEditor.getWindowToken(), 0);
    }

    /**
     * Focuses the editor, moves the caret to the end and forces the keyboard open.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditor.requestFocus();
        inputEditor.setSelection(inputEditor.length());
        imm.showSoftInput(inputEditor, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Counts half the pieces made by splitting on the "cdel_voice" marker, whose trailing empty
     * pieces split drops. "a cdel_voice x cdel_voice b" gives 3 pieces, so 1. Text with four
     * markers gives 4 or 5 pieces, so 2.
     */
    private int countVoiceRecords() {
        int count = 0;
        String editorString = inputEditor.getText().toString();
        if (TextUtil.isNotEmpty(editorString)) {
            String[] selections = editorString.split("cdel_voice");
            if (selections.length > 1) {// contain voice records.
                count = selections.length / 2;
            }
        }
        return count;
    }

    /**
     * Equal strings count as unchanged. Otherwise the media items in the original are applied to
     * the new text through replaceLocalUrls, so text that differs only in those media URLs still
     * matches. original must be non-null, which holds because handleBack calls this only when the
     * screen opened in view mode.
     */
    private boolean isContentUnchanged(String original, String newText) {
        boolean result = false;
        if (original.equals(newText)) {
            result = true;
        } else {
            List<MediaItem> items = MixedEditText.parseMedia(original, new ArrayList<>());
            if (items != null && !items.isEmpty()) {
                String text = MixedEditText.replaceLocalUrls(newText, items);
                if (text.equals(original)) {
                    result = true;
                }
            } else {
                result = original.equals(newText);
            }
        }
        return result;
    }
}
