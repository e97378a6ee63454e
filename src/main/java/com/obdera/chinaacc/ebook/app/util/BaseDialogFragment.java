/*
 * Shows a fixed-size dialog with a title, a content text and two bottom buttons, configured
 * through chained setters that only store values until the views exist. The overrides depend on
 * call order. a(Activity) stores the context that c(Bundle) uses to inflate the layout and build
 * the Dialog. d(Bundle) then finds the views in that layout and copies the stored values into
 * them. g() sizes the window using the resources captured in d(Bundle). Either button calls the
 * registered listener and then b().
 */
package com.obdera.chinaacc.ebook.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.TextUtil;

/**
 * 可设置标题、内容和左右按钮的通用对话框
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Set from the Activity passed to a(Activity); c(Bundle) needs it to inflate the layout and
     * construct the Dialog.
     */
    private Context context;

    private Resources resources;

    /**
     * Assigned only in c(Bundle); d(Bundle) looks up every child view inside it, so c(Bundle) must
     * have run first.
     */
    private View dialogView;

    private TextView titleView;
    private TextView contentView;

    private TextView leftButton;
    private TextView rightButton;

    private View dividerView;

    private DialogClickListener listener;

    private String titleText;
    /**
     * Color fields hold color resource ids, not color values: d(Bundle) resolves each through
     * resources.getColor, and 0 means leave the layout's own color.
     */
    private int titleColor;
    private String contentText;
    private SpannableString spannableContent;


    private String leftButtonText;
    private int leftButtonColor;

    private String rightButtonText;
    private int rightButtonColor;

    /**
     * Overwritten in a(Bundle) from the isNeedDim argument, falling back to true when there are no
     * arguments or the key is absent; c(Bundle) uses it to pick between the dim and no-dim dialog
     * styles.
     */
    private boolean needDim = true;
    private boolean hideRightButton;
    private boolean hideLeftButton;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        if (getArguments() != null) {
            needDim = getArguments().getBoolean("isNeedDim", true);
        }

    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        this.context = activity;
    }

    @Override
    public void g() {
        super.g();
        // resources is assigned in d(Bundle), so this method relies on d(Bundle) having run before
        // it. The window gets a fixed pixel size from two dimension resources and a transparent
        // background drawable.
        int width = (int) resources.getDimensionPixelOffset(R.dimen.base_dialog_widht);
        int height = (int) resources.getDimensionPixelOffset(R.dimen.base_dialog_height);
        Logger.debug("Dialog", width + "," + height);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        dialogView = View.inflate(context, R.layout.fragment_base_dialog, null);
        Dialog dialog;
        if (needDim) {
            dialog = new Dialog(context, R.style.base_dialog_style);
        } else {
            dialog = new Dialog(context, R.style.base_dialog_no_dim_style);
        }
        dialog.setContentView(dialogView);
        // Touching outside the dialog cancels it without going through the button handlers, so the
        // listener receives no callback in that case.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    @Override
    public void B() {
        super.B();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        resources = getResources();

        titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        contentView = (TextView) dialogView.findViewById(R.id.dialog_content);
        leftButton = (TextView) dialogView.findViewById(R.id.dialog_bottom_left_btn);
        rightButton = (TextView) dialogView.findViewById(R.id.dialog_bottom_right_btn);
        dividerView = dialogView.findViewById(R.id.left_right_line);

        titleView.setText(titleText);
        if (titleColor != 0) {
            titleView.setTextColor(resources.getColor(titleColor));
        }
        // Plain text takes priority: spannableContent is shown only when TextUtil.isEmpty reports
        // contentText as empty.
        if (TextUtil.isEmpty(contentText)) {
            contentView.setText(spannableContent);
        } else {
            contentView.setText(contentText);
        }


        if (leftButtonColor != 0) {
            leftButton.setTextColor(resources.getColor(leftButtonColor));
        }
        leftButton.setText(leftButtonText);

        if (rightButtonColor != 0) {
            rightButton.setTextColor(resources.getColor(rightButtonColor));
        }

        rightButton.setText(rightButtonText);

        // Both handlers call the listener without a null check, so setListener must be called
        // before either button can be clicked. b() runs only after the listener callback returns.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();

                BaseDialogFragment.this.b();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();

                BaseDialogFragment.this.b();
            }
        });

        //1.隐藏右侧按钮
        if (hideRightButton) {
            // The divider sits between the two buttons, so hiding either button also hides it.
            rightButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        //2.隐藏左侧按钮
        if (hideLeftButton) {
            leftButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

    }

    public BaseDialogFragment setListener(DialogClickListener listener) {
        this.listener = listener;

        return this;
    }

    public BaseDialogFragment setContent(String content) {
        this.contentText = content;

        return this;
    }


    public BaseDialogFragment setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;

        return this;
    }

    /**
     * A color of 0 is ignored, so an earlier non-zero rightButtonColor stays in effect, while the
     * text is always replaced.
     */
    public BaseDialogFragment setRightButton(String text, int color) {
        this.rightButtonText = text;
        if (color != 0) {
            this.rightButtonColor = color;
        }
        return this;
    }

    public interface DialogClickListener {
        void onRightClick();

        void onLeftClick();
    }


    @Override
    public void a(FragmentManager manager, String tag) {
        // Builds its own transaction that adds this fragment under the given tag and then calls
        // d() on it, without calling the superclass method.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.d();
    }

    @Override
    public void b() {
        super.c();
    }
}
