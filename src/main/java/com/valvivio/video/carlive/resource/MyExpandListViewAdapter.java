/*
 * Feeds an ExpandableListView with a two-level list of platform resources. setData supplies the
 * group items, and setChildData supplies a list of child lists indexed by group position; each
 * call triggers a redraw. Rows are labelled by getItemDesc, which reads the name field that
 * matches the item's SDK type. Tapping a child row passes the item to gotoNextLevelList, which
 * opens the live view for a camera or the road manager screen for a region; line items are shown
 * but do nothing when tapped. groupList must be set before the list is displayed, because
 * getGroupCount reads its size directly.
 */
package com.valvivio.video.carlive.resource;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.live.LiveActivity;

import java.util.List;

public class MyExpandListViewAdapter extends BaseExpandableListAdapter
{
    /**
     * Top-level items of mixed SDK info types; setData replaces the whole list.
     */
    private List<Object> groupList;
    /**
     * Child items per group, where entry i holds the children of group i; this list may be shorter
     * than groupList.
     */
    private List<List<Object>> childList;
    private Context context;
    LayoutInflater inflater;
    /**
     * The last region the user tapped, recorded by gotoNextLevelList before it navigates.
     */
    public RegionInfo info1;

    /**
     * The same context inflates the rows and launches the live and region screens.
     */
    public MyExpandListViewAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 给父列表加数据
     *
     * @param data
     */
    public void setData(List<Object> data)
    {
        groupList = data;
        // Notifies the view so that it queries the counts and rows again against the new list.
        notifyDataSetChanged();
    }

    /**
     * 给子列表加数据
     *
     * @param data
     */
    public void setChildData(List<List<Object>> data)
    {
        childList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Children are looked up by group position; a group without an entry has none.
        return childList == null || groupPosition >= childList.size() ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return childList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so a child id is unique only within its group; for example, the
     * first child of every group has id 0.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a new view has its sub-views looked up once and cached in a holder
        // stored as the tag, and a reused view takes the holder back from that tag.
        GroupHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.expandlist_group, null);
            holder = new GroupHolder();
            holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
            holder.txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
            holder.arrow_img = (ImageView) convertView.findViewById(R.id.arrow_img);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MyExpandListViewAdapter.GroupHolder) convertView.getTag();
        }

        Object itemData = groupList.get(groupPosition);
        final String desc = getItemDesc(itemData);
        holder.txt_group_name.setText(desc);

        // The arrow is set on every bind because a recycled view keeps whatever drawable the last
        // group gave it.
        if (isExpanded)
        {
            holder.arrow_img.setBackgroundResource(R.drawable.arrow_turn);
        }
        else
        {
            holder.arrow_img.setBackgroundResource(R.drawable.arrow_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildHolder holder = null;
        if (convertView == null)
        {
            // Child rows reuse the group row layout; below, the photo slot is made invisible,
            // which still leaves its space blank.
            convertView = inflater.inflate(R.layout.expandlist_group, null);
            holder = new ChildHolder();

            holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
            holder.txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
            holder.arrow_img = (ImageView) convertView.findViewById(R.id.arrow_img);

            convertView.setTag(holder);
        }
        else
        {
            holder = (MyExpandListViewAdapter.ChildHolder) convertView.getTag();
        }

        final Object childO = childList.get(groupPosition).get(childPosition);

        final String childTxt = getItemDesc(childO);
        holder.txt_group_name.setText(childTxt);
        holder.img_user_photo.setVisibility(View.INVISIBLE);
        holder.arrow_img.setImageResource(R.drawable.arrow_right);

        // The listener is set or cleared on every bind because convertView may come from another
        // row; without clearing it, a line row recycled from a camera row would still open that
        // camera.
        if (!(childO instanceof LineInfo))
        {
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    gotoNextLevelList(childO, childTxt);
                }
            });
        }
        else
        {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    static class GroupHolder
    {
        ImageView img_user_photo;
        TextView txt_group_name;
        ImageView arrow_img;
    }

    static class ChildHolder
    {
        ImageView img_user_photo;
        TextView txt_group_name;
        ImageView arrow_img;
    }

    /**
     * 跳转到下级列表（如果有的话）或视图
     *
     * @param info
     *            用户点击条目
     * @param title
     *            标题，用于显示
     */
    protected void gotoNextLevelList(final Object info, final String title)
    {
        // Camera items open the live view; region items are remembered in info1 and open the
        // region screen; any other type, such as a control unit, does nothing.
        if (info instanceof CameraInfo)
        {
            gotoLive((CameraInfo) info);
        }
        else if (info instanceof RegionInfo)
        {
            info1 = (RegionInfo) info;
            gotoNextLevelListFromRegion((RegionInfo) info, title);
        }
    }

    protected void gotoLive(final CameraInfo info)
    {
        // A null camera only logs an error and starts nothing.
        if (null == info)
        {
            Log.e(Constants.LOG_TAG, "gotoLive():: fail");
            return;
        }

        // The camera goes two ways: its id as an extra, and the full object parked in the TempData
        // singleton before the activity starts.
        Intent it = new Intent(context, LiveActivity.class);
        it.putExtra("camera_id", info.cameraID);
        TempData.getIns().setCameraInfo(info);
        context.startActivity(it);
    }

    public void gotoNextLevelListFromRegion(final RegionInfo info, final String title)
    {
        // The title for the next screen is the same label this row displayed.
        Intent inent = new Intent(context, RoadManagerActivity.class);
        inent.putExtra("region_id", info.regionID);
        inent.putExtra("title", title);
        context.startActivity(inent);
    }

    private String getItemDesc(final Object itemData)
    {
        // Any type not listed below returns null, which TextView shows as empty text.
        String desc = null;

        if (itemData instanceof ControlUnitInfo)
        {
            ControlUnitInfo cui = (ControlUnitInfo) itemData;
            desc = cui.name;
        }
        else if (itemData instanceof RegionInfo)
        {
            RegionInfo ri = (RegionInfo) itemData;
            desc = ri.name;
        }
        else if (itemData instanceof CameraInfo)
        {
            CameraInfo ci = (CameraInfo) itemData;
            desc = ci.name;
        }
        else if (itemData instanceof LineInfo)
        {
            // Lines carry their label in lineName rather than name.
            LineInfo li = (LineInfo) itemData;
            desc = li.lineName;
        }

        return desc;
    }

}
