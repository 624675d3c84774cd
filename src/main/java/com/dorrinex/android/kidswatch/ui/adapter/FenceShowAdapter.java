/*
 * Lists geofences in a RecyclerView, with an on/off switch on each row. Tapping a row opens
 * FenceEditActivity with the fence and the main-user flag. A long press reaches the registered
 * listener and the switch sends an update to the server, but both do so only when isMainUser is
 * true. The server reply decides the switch's final state: reviseFenceSwitch toggles the switch
 * and copies its state into the FenceModel only on success. The context must be an
 * XBaseFragmentActivity, since both server callbacks cast it to hide the loading view.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.FenceEditActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.data.FenceModel;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FenceShowAdapter extends RecyclerView.Adapter<FenceShowHolder> {

    private Context mContext;
    private ArrayList<FenceModel> mData = new ArrayList<>();
    /**
     * Set once at construction. It gates the long-press callback and the switch update, while row
     * taps open the editor for every user and pass the flag along.
     */
    private final boolean isMainUser;
    private OnLongClickListener mOnLongClickListener;

    public FenceShowAdapter(Context mContext, boolean isMainUser) {
        this.mContext = mContext;
        this.isMainUser = isMainUser;
    }

    @Override
    public FenceShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fence_show_item, null);
        return new FenceShowHolder(view);
    }

    @Override
    public void onBindViewHolder(FenceShowHolder holder, int position) {
        final FenceModel fenceModel = mData.get(position);

        holder.tvShowName.setText(fenceModel.getName());
        holder.tvShowContent.setText(fenceModel.getCenterAddress());
        // A remark of 1 selects the danger icon; any other value shows the security icon.
        holder.ivItemIcon.setImageResource((fenceModel.getRemark() == 1) ? (R.drawable.ic_fence_type_danger)
                : (R.drawable.ic_fence_type_security));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("FenceShowAdapter", ", zhmchEEEEE, holder.itemView, onClick, will: FenceEditActivity");
                mContext.startActivity(new Intent(mContext, FenceEditActivity.class)
                        .putExtra("fenceModel", fenceModel)
                        .putExtra("isMainUser", isMainUser));

            }
        });

        // The long press is always consumed by returning true, even when no listener is set or the
        // user is not the main user, so no plain click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClickListener != null && isMainUser) {
                    // This position is the one captured at bind time; removeFence calls
                    // notifyDataSetChanged, which rebinds the rows with fresh positions.
                    mOnLongClickListener.click(fenceModel, position);
                }
                return true;
            }
        });

        holder.switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FenceShowAdapter", ", zhmchEEEEE, holder.switchBtn, onClick");
                if (isMainUser) {
                    Log.d("FenceShowAdapter", ", zhmchEEEEE, holder.switchBtn, onClick, if(isMainUser)");
                    reviseFenceSwitch(fenceModel, holder.switchBtn);
                } else {
                    Log.d("FenceShowAdapter", ", zhmchEEEEE, holder.switchBtn, onClick, if(isMainUser) ELSE");
                }
            }
        });

        // The switch is reset from the model's open flag on each bind, so a recycled holder never
        // keeps the previous fence's state.
        if (fenceModel.isOpen()) {
            holder.switchBtn.setChecked(true);
        } else {
            holder.switchBtn.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnLongClickListener(OnLongClickListener eventLongClickListener) {
        mOnLongClickListener = eventLongClickListener;
    }

    /**
     * Replaces all fences and redraws the list; the argument must not be null, because
     * ArrayList.addAll throws on null.
     */
    public void addClearData(List<FenceModel> fenceModelList) {
        mData.clear();
        mData.addAll(fenceModelList);
        this.notifyDataSetChanged();
    }

    public void removeFence(int index) {
        // An index at or past the end of the list is ignored.
        if (mData.size() <= index) {
            return;
        }

        mData.remove(index);
        this.notifyDataSetChanged();
    }

    public interface OnLongClickListener {
        void click(FenceModel fenceModel, int position);
    }


    // ----- RemoteMethod ---------------------------------------------------------------
    private void reviseFenceSwitch(FenceModel fenceModel, final CheckSwitchButton switchBtn) {
        final String usrToken = SharedPreferenceUtil.getUserToken(mContext);
        HashMap<String, Object> map = new HashMap<>();
        // The request asks for the opposite of the switch's checked state at the moment of the
        // tap; the switch itself changes only in the success callback.
        map.put("isOpen", !switchBtn.isChecked());
        map.put("eleFanceConfigId", fenceModel.getEleFanceConfigId());
        map.put("token", usrToken);

        ProcessorHelper.createWebHookService().updateEleFenceSwitch(map, new Callback<VoidResponse>() {

            @Override
            public void success(VoidResponse voidResponse, Response response) {
                // Flips the switch and stores the new state in the model, so the next bind shows
                // the value the server accepted.
                if (!switchBtn.isChecked()) {
                    switchBtn.setChecked(true);
                } else {
                    switchBtn.setChecked(false);
                }
                fenceModel.setOpen(switchBtn.isChecked());
                ((XBaseFragmentActivity) mContext).hideLoadingView();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure, the switch and the model stay as they were, and the error text is
                // shown as a toast.
                ToastUtil.showShortToast(retrofitError.toString());
                ((XBaseFragmentActivity) mContext).hideLoadingView();
            }
        });
    }
}
