/*
 * Backs a ListView of students, each row showing an avatar, a name, a checkbox and an optional
 * letter header, and tracks which students are ticked. Rows are grouped by the first character of
 * each student's sort letters. getSectionForPosition and getPositionForSection together decide
 * whether a row is the first of its group and so shows the header. The adapter keeps two lists:
 * list is what is displayed and can be swapped by updateListView, while sendList stays the list
 * given to the constructor and is where checkbox clicks record the selection, read back through
 * getSendList.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolFriendMemberListAdapter extends BaseAdapter implements
        SectionIndexer {
    private List<PersonDto> list = new ArrayList<PersonDto>();
    /**
     * Starts as the same list object as list. Only the constructor assigns it, so it keeps the
     * original set after updateListView shows a different list.
     */
    private List<PersonDto> sendList = new ArrayList<PersonDto>();

    public List<PersonDto> getList() {
        return list;
    }

    private Activity mActivity;
    private LayoutInflater inflater;

    public SchoolFriendMemberListAdapter(Activity mActivity,
                                         List<PersonDto> list) {
        this.mActivity = mActivity;
        this.list = list;
        sendList = list;
    }

    public List<PersonDto> getSendList() {
        return sendList;
    }

    /**
     * Replaces only the displayed list and redraws; sendList is untouched, so selections made
     * earlier stay recorded there.
     */
    public void updateListView(List<PersonDto> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.select_student_item, null);
            viewHolder = new ViewHolder();

            viewHolder.ivHead = (MLRoundedImageView) view
                    .findViewById(R.id.iv_student_head);
            viewHolder.tvTitle = (TextView) view
                    .findViewById(R.id.tv_student_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLine = view.findViewById(R.id.line);
            viewHolder.tvContent = (RelativeLayout) view
                    .findViewById(R.id.content);
            viewHolder.isSelected = (CheckBox) view
                    .findViewById(R.id.checkbox);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final PersonDto mContent = list.get(index);
        int section = getSectionForPosition(index);
        // Shows the header only on the first row of a group. Example with sort letters A, A, B:
        // rows 0 and 1 both map to section 65, whose first position is 0, so only row 0 gets a
        // header. Row 2 maps to 66, first found at 2, so it gets one too.
        if (index == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // A ☆ group is labelled "☆(☆)"; any other group shows its sort letters unchanged.
            viewHolder
                    .tvLetter
                    .setText("☆".equals(mContent.getSortLetters()) ? mContent
                            .getSortLetters() + "(☆)" : mContent
                            .getSortLetters());
            viewHolder.tvLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvLine.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(mContent.getName());
        Glide.with(mActivity)
                .load(Constant.URL.BASE_URL + mContent.getHead_url())
                .asBitmap().into(viewHolder.ivHead);
        // The checked state is set on every bind because a recycled checkbox still holds the state
        // of the row it showed before.
        if (mContent.isSelect()) {
            LogUtils.i("123456789", "258");
            viewHolder.isSelected.setChecked(true);
        } else {
            viewHolder.isSelected.setChecked(false);
        }
        viewHolder.isSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new state is the opposite of the displayed item's flag. It is written to the
                // first sendList entry whose student id matches, and the loop stops at that match.
                if (list.get(index).isSelect()) {
                    for (int i = 0; i < sendList.size(); i++) {
                        if (sendList.get(i).getStudentId()
                                .equals(list.get(index).getStudentId())) {
                            sendList.get(i).setSelect(false);
                            break;
                        }
                    }

                } else {
                    for (int i = 0; i < sendList.size(); i++) {
                        if (sendList.get(i).getStudentId()
                                .equals(list.get(index).getStudentId())) {
                            sendList.get(i).setSelect(true);
                            break;
                        }
                    }
                }
            }
        });

        return view;

    }

    final static class ViewHolder {
        TextView tvLetter;
        MLRoundedImageView ivHead;
        TextView tvTitle;
        View tvLine;
        RelativeLayout tvContent;
        CheckBox isSelected;

    }

    /**
     * Returns the character code of the first sort letter, for example 66 for "B"; the sort
     * letters must not be empty.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans linearly for the first row whose upper-cased first sort letter equals section. Returns
     * -1 when no row matches, which includes an empty list.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getSections() {
        return null;
    }
}
