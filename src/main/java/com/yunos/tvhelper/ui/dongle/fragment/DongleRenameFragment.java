/*
 * Edits a device name and hands the new name back to the calling activity. The starting text comes
 * from the activity's intent extra "name", trimmed and placed in the EditText with the cursor at
 * its end. Input is limited by a character filter plus a 15-character cap, and a text watcher
 * greys the Save title button while the trimmed text is empty. Save returns the trimmed text as
 * the "rename" extra with RESULT_OK and finishes the activity. Each resume schedules the soft
 * keyboard 500 ms later, and pause cancels anything still pending.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taobao.motou.DevicesUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DongleRenameFragment extends PageFragment {

    static final String TAG = "DongleRenameFragment";

    private EditText renameEdt;
    /**
     * Bound to the main looper, so showIME runs on the UI thread; onResume posts to it and onPause
     * clears it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    // matches any character that is not allowed in a device name
    static final Pattern NAME_PATTERN = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%$|\\/\u2640\u2642\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");

    /**
     * The bundle only becomes the fragment arguments; the starting name is read from the
     * activity's intent, not from these arguments.
     */
    public static DongleRenameFragment create(Bundle bundle) {
        DongleRenameFragment fragment = new DongleRenameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        View contentView = inflater.inflate(R.layout.fragment_dongle_rename, container);
        // Kept until onDestroyView sets it to null, which is why showIME checks for null before
        // using it.
        renameEdt = (EditText) contentView.findViewById(R.id.rename_edt);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                .setElemAt(new TitleElem_text(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        this.titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_rename_title));

        this.titlebar().r1(TitleElem_text.class).setText(getString(R.string.dongle_rename_save));
        this.titlebar().r1(TitleElem_text.class).setTextColor(R.color.textcolor_btn_blue_selector);
        this.titlebar().r1(TitleElem_text.class).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so Save then does nothing;
                // for example "  TV " is returned as "TV".
                String name = renameEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    Intent intent = new Intent();
                    intent.putExtra("rename", name);
                    // If the fragment is detached, no result is set and nothing finishes.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });

        String name = null;
        if (getActivity() != null) {
            name = getActivity().getIntent().getStringExtra("name");
        }
        name = name != null ? name.trim() : name;
        renameEdt.setText(name);
        // Must follow setText, because the selection index is the length of the text just set.
        renameEdt.setSelection(renameEdt.getText().length());
        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops a lone typed space; inside a longer inserted chunk, spaces are left to
                // NAME_PATTERN.
                if (source.equals(" ")){
                    return "";
                }
                // The whole source sequence is matched, not only the start..end range.
                Matcher matcher = NAME_PATTERN.matcher(source);
                // Returning null keeps the insertion unchanged, and "" drops all of it, so a
                // pasted "abc" that contains a single rejected character is lost as a whole.
                if (!matcher.find()) {
                    return null;
                } else {
                    return "";
                }
            }
        };
        // Both filters apply only to later edits, because the starting name was set before them
        // and is neither filtered nor capped at 15 characters.
        renameEdt.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});
        renameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same trim-and-empty rule as the Save click. The listener is added after
                // setText, so the first colour is the blue one from setup even when the starting
                // name is empty.
                String name = s == null ? "" : s.toString().trim();
                if (TextUtils.isEmpty(name)) {
                    titlebar().r1(TitleElem_text.class).setTextColor(R.color.color_summary);
                } else {
                    titlebar().r1(TitleElem_text.class).setTextColor(R.color.textcolor_btn_blue_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Takes focus before showing the keyboard so the keyboard targets this field.
     */
    private Runnable showIME = new Runnable() {
        @Override
        public void run() {
            if (renameEdt != null) {
                renameEdt.requestFocus();
                DevicesUtils.showIME(getActivity(), renameEdt);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The 500 ms delay runs showIME after the resume has finished rather than during it.
        uiHandler.postDelayed(showIME, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback on this handler, including showIME, so the
        // keyboard never pops up after a pause.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.renameEdt = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
