/*
 * Lists News items in rows with an image, title, description, date, an optional more-info button
 * and a share button, and supplies the share texts to ShareManager. A share click stores that
 * row's News in newsToShare and passes this adapter to ShareManager. Its ShareContentInterface
 * callbacks then read that field, so a click must set it before any of them runs.
 * setNewsOfNotification marks one list position whose row shows a badge. The application is cast
 * to General to get the root and HTML URLs that image and share links are built from.
 */
package com.calteren.wamiAPP.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;
import java.util.List;

import settings.General;

public class NewsAdapter extends ArrayAdapter<News> implements ShareManager.ShareContentInterface {
    /**
     * Activity used for haptic feedback, string resources and the ShareManager.
     */
    protected final Activity activity;
    protected int resource;

    private static final String TAG = "NewsAdapter";

    /**
     * -1 means no row shows the badge; any other value is a list position compared with getView's
     * position.
     */
    private int newsOfNotification = -1;
    /**
     * Set by the latest share click and read by every ShareContentInterface method below.
     */
    protected News newsToShare;

    public NewsAdapter(Activity context, int textViewResourceId, List<News> items) {
        super(context, textViewResourceId, items);
        this.resource = textViewResourceId;
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A layout may lack btnMoreInfo, btnShare or txtBadgeNotification; the holder then keeps
        // null there and each setter checks for it.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.eventTitle);
            holder.time = (TextView) convertView.findViewById(R.id.eventTime);
            holder.description = (TextView) convertView.findViewById(R.id.eventDescription);
            holder.riv = (ImageView) convertView.findViewById(R.id.remoteImage);
            holder.btnMoreInfo = (Button) convertView.findViewById(R.id.btnMoreInfo);
            holder.btnShare = (ImageButton) convertView.findViewById(R.id.btnShare);
            holder.badgeNotification = (TextView) convertView.findViewById(R.id.txtBadgeNotification);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeakReference<News> news = new WeakReference<>(getItem(position));

        // Every item loads something into the image view, so a recycled row never keeps the
        // previous item's picture.
        setImage(holder, news);

        holder.title.setText(news.get().getTitle());
        holder.description.setText(news.get().getDescription());
        holder.time.setText(news.get().getPrintableDate());

        setMoreInfoButton(holder, news.get());

        setShareButton(holder, news.get());

        // The else branch hides the badge on recycled rows. Layouts without txtBadgeNotification
        // leave it null, and show no badge.
        if (newsOfNotification != -1 && newsOfNotification == position && holder.badgeNotification != null) {
            holder.badgeNotification.setVisibility(View.VISIBLE);
        } else if (holder.badgeNotification != null) {
            holder.badgeNotification.setVisibility(View.GONE);
        }

        news.clear();
        return convertView;
    }

    private void setImage(ViewHolder holder, WeakReference<News> news) {
        if (news.get().hasImage()) {
            String fileName = news.get().getImage();
            StringBuilder imgUrl = new StringBuilder();

            // getContext() must be an Activity whose Application is General, or these casts throw.
            // Example: root URL R and image "n.jpg" load R + "n.jpg".
            imgUrl.append(((General) ((Activity)getContext()).getApplication()).getRootURL()).append(fileName);

            // The default icon serves both as placeholder and as error image, so a failed download
            // still shows it.
            Picasso.with(getContext()).load(imgUrl.toString()).placeholder(R.drawable.default_icon_events_small)
                    .error(R.drawable.default_icon_events_small).into(holder.riv);
        } else {
            Picasso.with(getContext()).load(R.drawable.default_icon_events_small).into(holder.riv);
        }
    }

    private void setMoreInfoButton(ViewHolder holder, final News news) {
        if (holder.btnMoreInfo != null) {
            // Only news with a category show the button; INVISIBLE keeps its space in the row.
            if (news.hasCategoryId()) {
                holder.btnMoreInfo.setVisibility(View.VISIBLE);
                final Context context = getContext();
                holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.performHapticFeedBack(context, v);
                        // Opens the category entry found by ItemChildren.getItemChildren for the
                        // news category id.
                        NewsActivity.startLinkToLeaf(getContext(),
                                ItemChildren.getItemChildren(context, news.getCategoryId()));
                    }
                });
            } else {
                holder.btnMoreInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setShareButton(ViewHolder holder, final News news) {
        if (holder.btnShare != null) {
            // Inside the anonymous listener, this would be the listener, so the adapter is
            // captured to be passed as the ShareContentInterface.
            final NewsAdapter adapter = this;
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.performHapticFeedBack(activity, v);
                    // Storing the clicked news before share runs is what makes the getters below
                    // describe this row and not one clicked earlier.
                    newsToShare = news;
                    new ShareManager(activity).share(adapter);
                }
            });
        }
    }

    /**
     * Affects only rows bound after the call; passing -1 hides the badge on every row.
     */
    public void setNewsOfNotification(int newsPos) {
        this.newsOfNotification = newsPos;
    }

    @Override
    public String getFacebookTitle() {
        return newsToShare.getTitle();
    }

    @Override
    public String getFacebookImageURL() {
        StringBuilder sb = new StringBuilder();
        // Image link is the HTML URL followed by the news image name, e.g. H + "n.jpg".
        sb.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(newsToShare.getImage());

        Log.d(TAG, sb.toString());
        return sb.toString();
    }

    @Override
    public String getLink() {
        StringBuilder sb = new StringBuilder();
        // News with a category link to H + language path + "/html5/" + category id; the rest link
        // to H + language path + "/html5/notifications".
        if (newsToShare.hasCategoryId()) {
            sb.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(Utilities.getLanguageURLPath())
                    .append("/html5/").append(newsToShare.getCategoryId());
        } else {
            sb.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(Utilities.getLanguageURLPath())
                    .append("/html5/notifications");
        }

        return sb.toString();
    }

    @Override
    public String getFacebookDescription() {
        Bypass bypassMarkdown = new Bypass();
        // The description is markdown; rendering it with Bypass and calling toString keeps only
        // the plain text.
        return bypassMarkdown.markdownToSpannable(newsToShare.getDescription()).toString();
    }

    @Override
    public String getTwitterMsg() {
        StringBuilder msg = new StringBuilder();
        // Message is the title, the R.string.found text formatted with the app name, then a
        // hashtag made from the app name.
        msg.append(newsToShare.getTitle()).append(" ").append(activity.getString(R.string.found, activity.getString(R.string.app_name)))
                .append(" #").append(activity.getString(R.string.app_name));

        return msg.toString();
    }

    @Override
    public String getGenericShareMsg() {
        StringBuilder sb = new StringBuilder();
        // Description, a space and line break, then the same found text with the app name.
        sb.append(newsToShare.getDescription()).append(" \n").append(activity.getString(R.string.found, activity.getString(R.string.app_name)));

        return sb.toString();
    }

    //View Holder
    static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView time;
        public ImageView riv;
        public Button btnMoreInfo;
        public ImageButton btnShare;
        public TextView badgeNotification;
    }
}
