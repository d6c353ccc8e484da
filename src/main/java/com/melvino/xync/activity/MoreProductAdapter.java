/*
 * Feeds an expandable list from strings shaped "group#item1,item2,...". The text before '#' is the
 * group header, and each group has a single child row holding a grid view that shows the
 * comma-separated items after '#'. Group and child rows keep their looked-up views in holder
 * objects stored as view tags. For recycled child rows, only the grid adapter's list is swapped.
 * setList replaces the data and notifies the attached list.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.ui.MyGrideView;

import java.util.Arrays;
import java.util.List;

/**
 * 分组适配器
 */

public class MoreProductAdapter extends BaseExpandableListAdapter {
	// 组名列表
	List<String> mList = null;
	// 上下文
	Context mCxt = null;
	// 组布局ID
	int mGroupLayoutId = 0;
	// 子项布局ID
	int mChildLayoutId = 0;
	// 装载布局使用
	LayoutInflater mInflater = null;

	/**
	 * Leaves every field at its default; only setList can fill mList afterwards, while the
	 * inflater and layout ids stay unset.
	 */
	public MoreProductAdapter() {
	}

	/**
	 * 功能描述:构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            列表
	 * @param gId
	 *            组布局id
	 * @param cId
	 *            子项布局id
	 */
	public MoreProductAdapter(Context context, List<String> list, int gId,
			int cId) {
		mCxt = context;
		mGroupLayoutId = gId;
		mChildLayoutId = cId;
		// Cached once and reused by both view methods.
		mInflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * 功能描述:设置数据源
	 * 
	 * @param list
	 */
	public void setList(List<String> list) {
		mList = list;
		// Tells the attached list to redraw from the new data.
		notifyDataSetChanged();
	}

	@Override
	public List<String> getChild(int groupPosition, int childPosition) {
		// 获得组中的数据
		String value = mList.get(groupPosition);
		// childPosition is ignored because each group has one child. Example: "A#x,y,z" gives the
		// list [x, y, z]. An entry without '#' makes index 1 throw.
		return Arrays.asList(value.split("#")[1].split(","));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		// A new row gets a fresh grid adapter built from this group's items. A recycled row keeps
		// its adapter and only receives the new list, so the grid follows whichever group the row
		// now shows.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(mChildLayoutId, null);
			holder.gvLines = (MyGrideView) convertView
					.findViewById(R.id.gridview);
			holder.adapter = new GrideViewAdupt(mCxt, getChild(groupPosition,
					childPosition));
			holder.gvLines.setAdapter(holder.adapter);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
			holder.adapter.setList(getChild(groupPosition, childPosition));
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child row per group; that row's grid holds all of the group's items.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return mList.get(groupPosition).split("#")[0];
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = mInflater.inflate(mGroupLayoutId, null);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.textView_name.setText(getGroup(groupPosition));
		// The arrow icon switches between its up and down images as the group expands or
		// collapses.
		holder.imageView
				.setBackgroundResource(isExpanded ? R.drawable.icon_pull_up
						: R.drawable.icon_drop_down);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay valid across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	static class ChildHolder {
		MyGrideView gvLines;
		GrideViewAdupt adapter;
	}

	static class GroupHolder {
		TextView textView_name;
		ImageView imageView;
	}
}
