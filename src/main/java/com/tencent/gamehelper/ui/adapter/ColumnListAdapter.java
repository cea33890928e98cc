package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.ColumnSubscribeScene;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ColumnListAdapter extends BaseAdapter{

    private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    private BaseActivity activity;
    private Toast toast;

    public ColumnListAdapter(Activity a, Toast t) {
        if(a!=null && a instanceof BaseActivity) {
            activity = (BaseActivity)a;
        }
        toast = t;
    }

    public void setColumns(List<ColumnInfo> l) {
        columns.clear();
        if(l!=null) {
            columns.addAll(l);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ColumnInfo column = getColumn(position);
        return column.f_columnId<0? 0:1;
    }

    public ColumnInfo getColumn(int position) {
        return columns.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getColumn(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View cView, ViewGroup viewGroup) {
        final ColumnInfo column = getColumn(position);

        if(getItemViewType(position)==0) {
            if(cView==null) {
                LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());
                cView = inflater.inflate(R.layout.columninfo_title_item, null);
            }
            TextView tv = (TextView)cView.findViewById(R.id.text);
            tv.setText(column.f_name);
        } else {
            if(cView==null) {
                LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());
                cView = inflater.inflate(R.layout.columninfo_item, null);
            }
            CircleImageView icon = (CircleImageView) cView.findViewById(R.id.icon);
            TextView tag = (TextView)cView.findViewById(R.id.tag);
            TextView name = (TextView)cView.findViewById(R.id.name);
            View info_frame = cView.findViewById(R.id.infoframe);
            TextView author = (TextView)cView.findViewById(R.id.author);
            TextView subscribed = (TextView)cView.findViewById(R.id.subscribed);
            TextView introduction = (TextView)cView.findViewById(R.id.introduction);
            TextView update_time = (TextView)cView.findViewById(R.id.updatetime);
            ImageView arrow = (ImageView)cView.findViewById(R.id.arrow);
            View subscription = cView.findViewById(R.id.subscription);

            View top_frame = cView.findViewById(R.id.topframe);
            View bottom_frame = cView.findViewById(R.id.bottomframe);

            View red_point = cView.findViewById(R.id.redpoint);
            red_point.setVisibility(View.GONE);

            if(position==0) {
                top_frame.setVisibility(View.VISIBLE);
            } else {
                top_frame.setVisibility(View.GONE);
            }
            bottom_frame.setVisibility(View.VISIBLE);
            if(position+1<getCount() && getItemViewType(position+1)==0) {
                bottom_frame.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(column.f_icon, icon, ImageOptions.icon);

            if(TextUtils.isEmpty(column.f_tag)) {
                tag.setVisibility(View.INVISIBLE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(column.f_tag);
            }

            name.setText(""+column.f_name);

            if(column.f_isSubscribed && !column.mManualUpdate) {
                // 1. subscription state is true and manual update is false
                info_frame.setVisibility(View.GONE);
                subscription.setVisibility(View.GONE);

                if(column.f_lastUpdate>0) {
                    update_time.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                    update_time.setText(formatUpdateTime(column.f_lastUpdate));
                } else {
                    update_time.setVisibility(View.INVISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                }

                long lastRead = AppPrefs.getInstance().getLong("COLUMN_REMIND_"+column.f_columnId);
                if(lastRead>0 && column.f_lastUpdate>0) {
                    if(column.f_lastUpdate>lastRead) {
                        red_point.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // 1. subscription state is false
                // 2. subscription state is true and manual update is true
                info_frame.setVisibility(View.VISIBLE);
                author.setText(column.f_author);
                subscribed.setText(column.f_subTotal+"人已订阅");

                if(column.f_isSubscribed && column.mManualUpdate) {
                    update_time.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                    subscription.setVisibility(View.GONE); // hide subscribe button
                    update_time.setText("");

                    long lastRead = AppPrefs.getInstance().getLong("COLUMN_REMIND_"+column.f_columnId);
                    if(lastRead>0 && column.f_lastUpdate>0) {
                        if(column.f_lastUpdate>lastRead) {
                            red_point.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    update_time.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    subscription.setVisibility(View.VISIBLE);
                    subscription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(activity!=null) {
                                activity.showProgress(AppInitializer.getInstance().getContext().getResources().getString(R.string.loading));
                            }

                            ColumnSubscribeScene scene = new ColumnSubscribeScene(column, 1);
                            scene.setOnNetEndListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(final int code, final int subCode, String message, JSONObject jsonObject, Object extra) {
                                    if(activity!=null) {
                                        activity.hideProgress();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(code == 0 && subCode==0) {
                                                    column.f_isSubscribed = true;
                                                    column.mManualUpdate = true;
                                                    notifyDataSetChanged();
                                                    if(toast!=null) {
                                                        View v = toast.getView();
                                                        TextView textView = (TextView)v.findViewById(R.id.text);
                                                        textView.setText("订阅成功!");
                                                        ImageView iv = (ImageView)v.findViewById(R.id.icon);
                                                        iv.setImageResource(R.drawable.column_success);
                                                        toast.show();
                                                    }
                                                } else {
                                                    if(toast!=null) {
                                                        View v = toast.getView();
                                                        TextView textView = (TextView)v.findViewById(R.id.text);
                                                        textView.setText("订阅失败，请重新订阅");
                                                        ImageView iv = (ImageView)v.findViewById(R.id.icon);
                                                        iv.setImageResource(R.drawable.column_fail);
                                                        toast.show();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                            NetSceneQueue.getInstance().push(scene);
                        }
                    });
                }
            }

            introduction.setText(column.f_desc);
        }
        return cView;
    }

    private String formatUpdateTime(long timestamp) {
        long serverNow = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis())/ 1000;

        long diff = Math.abs(timestamp - serverNow);

        String s = "";
        if(diff<=1*60*60) {
            // within one hour
            s = "刚刚更新";
        } else if(diff<1*24*60*60) {
            // within one day
            int h = (int)((1.0*diff)/(60*60));
            s = h + "小时前更新";
        } else {
            Date activityDate=new Date(timestamp*1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(activityDate);
            int a_y = calendar.get(Calendar.YEAR);
            int a_m = calendar.get(Calendar.MONTH)+1;
            int a_d = calendar.get(Calendar.DAY_OF_MONTH);

            Date nowDate=new Date(serverNow*1000);
            calendar.setTime(nowDate);
            int y = calendar.get(Calendar.YEAR);

            if(y>a_y) {
                s = a_y + "-" + a_m+"-"+a_d+" 更新";
            } else {
                s = a_m+"-"+a_d+" 更新";
            }
        }

        return s;
    }
}
