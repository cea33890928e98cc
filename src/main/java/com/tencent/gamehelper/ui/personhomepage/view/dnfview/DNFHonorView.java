/*
 * Shows a role's equipment and title as two tappable cards, and opens the matching card page when
 * one is tapped. onBindView sets up both cards through bindCard and keeps their value text views
 * in equipText and titleText. It then fills those views from the fragment's first role via
 * updateTexts, which colours each text by looking up its quality in qualityColors. onClick maps
 * each card's id to a key. sendCardInfo reads that key's URL from the first role's extraData JSON
 * and passes it, with the role card template, to CardReporter, picking the own-card or others-card
 * call by comparing the self and target user ids.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DNFHonorView extends BaseHonorView implements View.OnClickListener {

    /**
     * The value text views that bindCard returns for the equipment and title cards. They stay null
     * until onBindView runs, and updateTexts checks for that before writing.
     */
    private TextView equipText;
    private TextView titleText;
    /**
     * Maps a quality name, as stored in the role model, to a hex colour string that
     * Color.parseColor accepts. A name missing from the map falls back to the orange colour
     * resource in updateTexts.
     */
    private Map<String, String> qualityColors = new HashMap<>();

    public DNFHonorView(Context context, int viewType, ViewGroup root) {
        super(context, viewType, root);
        initQualityColors();
    }

    private void initQualityColors() {
        qualityColors.put("普通", "#cbcaca");
        qualityColors.put("高级", "#68d5ed");
        qualityColors.put("稀有", "#b46aff");
        qualityColors.put("神器", "#ff00ff");
        qualityColors.put("勇者", "#ff6666");
        qualityColors.put("传说", "#ff7800");
        qualityColors.put("史诗", "#ffb500");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dnf_honor_layout;
    }

    @Override
    public void onBindView(View root) {
        View leftTopCard = ViewUtils.findView(root, R.id.left_top_prop_card);
        View rightTopCard = ViewUtils.findView(root, R.id.right_top_prop_card);
        // Both cards use the same inner layout ids, so bindCard sets the icon and label and
        // returns that card's my_card_num view, where the role's value is written later.
        equipText = (TextView)bindCard(leftTopCard, R.drawable.dnf_material_icon, "装备");
        titleText = (TextView)bindCard(rightTopCard, R.drawable.dnf_title_icon, "称号");
        List<Role> roleList = fragment.getRoles();
        // Only the first role is shown. With no roles the cards keep their icon and label but get
        // no value text.
        if (roleList.size() > 0) {
            RoleModel roleModel = (RoleModel) roleList.get(0);
            if (roleModel != null) {
                updateTexts(roleModel);
            }
        }
    }

    /**
     * Sets the card's icon background, its label and a visible arrow. It registers this view as
     * the click listener so onClick can tell the two cards apart by their root ids.
     */
    private View bindCard(View card, int iconId, String text) {
        ViewUtils.findView(card, R.id.card_head_icon).setBackgroundResource(iconId);
        ((TextView)ViewUtils.findView(card, R.id.card_name)).setText(text);
        ViewUtils.findView(card, R.id.arrow).setVisibility(View.VISIBLE);
        card.setOnClickListener(this);
        return ViewUtils.findView(card, R.id.my_card_num);
    }

    @Override
    public void onClick(View v) {
        // Only the two card root ids are handled; a click reported for any other id does nothing.
        switch(v.getId()){
            case R.id.left_top_prop_card:
                sendCardInfo("equipUrl");
                break;
            case R.id.right_top_prop_card:
                sendCardInfo("titleUrl");
                break;
        }
    }

    /**
     * key names a field of the data object inside the role's extraData, for example equipUrl for
     * the left card.
     */
    private void sendCardInfo(String key) {
        List<Role> roleList = fragment.getRoles();
        if (roleList.size() > 0) {

            RoleModel roleModel = (RoleModel) roleList.get(0);
            String extraData = roleModel.extraData;
            String roleCardJSon = roleModel.roleCardJSon;
            try {
                // Both roleCardJSon and extraData must parse as JSON objects. If either fails, the
                // JSONException is printed and no card is opened.
                JSONObject templateJosn = new JSONObject(roleCardJSon);
                JSONObject jsonObject = new JSONObject(extraData);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // url stays empty when extraData has no data object, and optString also gives an
                // empty string for a missing key. In both cases the card is still opened without a
                // URL value.
                String url = "";
                if (dataObject != null) {
                    url = dataObject.optString(key);
                }
                HomePageState state = fragment.getPageState();
                // Equal user ids mean the viewer is on their own page; only that path passes
                // gameId to the reporter.
                if (state.selfUserId == state.targetUserId) {
                    CardReporter.openOwnCard(gameId, templateJosn, url);
                } else {
                    CardReporter.openOthersCard(templateJosn, url);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateTexts(RoleModel model){

        // Nothing is written when the equipment name is empty, so the card keeps its previous
        // text. The enhancement is joined directly in front of the name: enhancement "+12" and
        // name "Sword" display as "+12Sword".
        if (equipText != null && !TextUtils.isEmpty(model.equipment)){
            equipText.setText(model.equipmentEnhance+model.equipment);
            // A quality that is not in the map gives null, which TextUtils.isEmpty treats as
            // empty, so the orange fallback is used.
            String color = qualityColors.get(model.equipQuality);
            if(!TextUtils.isEmpty(color)){
                equipText.setTextColor(Color.parseColor(color));
            }else{
                equipText.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.orange));
            }
        }

        // The title follows the same rule as the equipment: it is skipped when empty, and
        // otherwise coloured by titleQuality with the same orange fallback.
        if (titleText != null && !TextUtils.isEmpty(model.title)){
            titleText.setText(model.title);
            String color = qualityColors.get(model.titleQuality);
            if(!TextUtils.isEmpty(color)){
                titleText.setTextColor(Color.parseColor(color));
            }else{
                titleText.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.orange));
            }
        }
    }
}
