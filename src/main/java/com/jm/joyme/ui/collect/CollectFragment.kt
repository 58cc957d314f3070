/*
 * Shows one of two collect lists, picked by the "type_collect" argument: the user's own collects
 * when it equals "type_me_collect", otherwise who collected the user. onViewCreated binds the
 * views, wires the listeners and starts loadCollects, which fills the shared items list that the
 * adapter, the empty view and the delete path all read. In own-collects mode the host
 * CollectActivity switches setEditMode, rows are marked in selectedIds, and batchDelete sends the
 * joined ids and drops matching items. In the other mode each row offers a follow action through
 * requestFollow. Every async callback returns early when isUnsafe is true, before touching any
 * view.
 */
package com.jm.joyme.ui.collect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.jm.joyme.MeetJoyMeApp
import com.jm.joyme.im.ConversationJoyMeActivity
import com.jm.joyme.im.model.ConversationArgs
import com.jm.joyme.im.event.ConversationEvents
import com.jm.joyme.analytics.Analytics
import com.jm.joyme.network.ApiCallback
import com.jm.joyme.network.ApiClient
import com.jm.joyme.network.ResponseCallback
import com.jm.joyme.network.model.ApiResponse
import com.jm.joyme.network.model.BabyInfo
import com.jm.joyme.network.bean.BaseResultBean
import com.jm.joyme.network.user.UserManager
import com.jm.joyme.network.api.SpecialApi
import com.jm.joyme.prefs.PrefsStore
import com.jm.joyme.ui.BaseFragment
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity
import com.joyme.chat.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.model.Conversation

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectFragment : BaseFragment() {

    /**
     * Empty until onViewCreated reads the argument; isMeCollect and pageName both derive from it.
     */
    private var collectType = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated runs before onResume, so pageName already holds its mode-specific value
        // here.
        Analytics.onPageShow(pageName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key gives "", which selects the who-collected mode.
        collectType = arguments?.getString("type_collect", "") ?: ""
        pageName = if (isMeCollect) "sf_me_p" else "sf_who_p"
        // Each lookup uses !!, so a layout lacking one of these ids throws here instead of failing
        // later.
        tvEmpty = view.findViewById(R.id.tv_empty)!!
        deleteBtn = view.findViewById(R.id.delete_btn)!!
        deleteLayout = view.findViewById(R.id.delete_layout)!!
        selectAllBtn = view.findViewById(R.id.select_all)!!
        lineView = view.findViewById(R.id.line)!!
        swipeRefreshLayout = view.findViewById(R.id.swipe_refreshLayout)!!
        recyclerView = view.findViewById(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // The select-all and delete buttons get click handlers only in own-collects mode.
        if (isMeCollect) {
            selectAllBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Turning select-all on adds every loaded item's babyId. Turning it off clears
                    // the whole set, including rows that were ticked one by one.
                    selectAllBtn.isSelected = !selectAllBtn.isSelected
                    if (selectAllBtn.isSelected) {
                        for (item in items) {
                            selectedIds.add(item.babyId)
                        }
                    } else {
                        selectedIds.clear()
                    }
                    adapter.notifyDataSetChanged()
                }
            })

            deleteBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    batchDelete()
                }

            })
        }

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadCollects()
            }

        })
        // The spinner is set by hand because this first load is started from code, not by a pull
        // gesture.
        swipeRefreshLayout.isRefreshing = true
        loadCollects()
    }

    val isMeCollect
        get() = collectType == "type_me_collect"

    private lateinit var recyclerView: RecyclerView
    /**
     * Read by onBindViewHolder to decide whether rows show the selection icon.
     */
    private var editMode: Boolean = false // 是否为编辑模式

    private var pageName = ""

    private lateinit var lineView: View
    private lateinit var deleteLayout: View
    private lateinit var selectAllBtn: View
    private lateinit var deleteBtn: View

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var tvEmpty: View

    /**
     * Chooses the endpoint by mode and replaces items only on success. On error the old items stay
     * and only the spinner and empty view are updated.
     */
    private fun loadCollects() {
        val isMeCollect = isMeCollect
        val specialApi = ApiClient.getApi(SpecialApi::class.java)
        val call = if (isMeCollect) {
            specialApi.getMeCollectList()
        } else {
            specialApi.getWhoCollectList()
        }
        enqueueWithCallback(call, object : ResponseCallback<List<SpecialApi.SpecialInfo>> {
            override fun onError(e: Throwable?) {
                if (isUnsafe) return
                swipeRefreshLayout.isRefreshing = false
                refreshEmptyView()
            }

            override fun onSuccess(data: List<SpecialApi.SpecialInfo>?) {
                if (isUnsafe) return
                swipeRefreshLayout.isRefreshing = false
                // Null data leaves items as they were; an empty list clears them, so the empty
                // view then shows.
                if (data != null) {
                    items.clear()
                    items.addAll(data)
                    adapter.notifyDataSetChanged()
                }
                refreshEmptyView()
            }
        })
    }

    private fun refreshEmptyView() {
        if (isUnsafe) return
        // For example, 0 items shows tvEmpty and 3 items hides it.
        tvEmpty.visibility = if (items.size > 0) View.GONE else View.VISIBLE
        if (isMeCollect) {
            // Only own-collects mode reports to the host, which must be a CollectActivity or the
            // cast throws.
            val activity = requireActivity() as CollectActivity
            activity.setHasCollects(items.size > 0)
        }
    }

    /**
     * The request runs on the io scheduler, and its result is delivered on the main thread where
     * views are touched.
     */
    private fun requestFollow(userId: String, position: Int) {
        ApiClient.getApi(SpecialApi::class.java).follow(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiCallback<BaseResultBean>() {
                override fun onNext(t: BaseResultBean) {
                    super.onNext(t)
                    if (isUnsafe) return
                    if (t.isSuccess) {
                        val event = ConversationEvents.FollowEvent(userId)
                        // Broadcast on the default EventBus so other subscribers learn that userId
                        // was followed.
                        val msg = ConversationEvents.FollowEventMessage(10, event)
                        EventBus.getDefault().post(msg)

                        // position was captured when the row was bound and may be stale after a
                        // reload. The bounds check and the userId match stop the wrong row being
                        // marked. followStatus 1 makes the rebind hide the action and show the
                        // mutual view.
                        if (position < items.size && items[position].userId == userId) {
                            items[position].followStatus = 1
                            adapter.notifyItemChanged(position)
                        }
                    } else {
                        // A reply without success gets the same message as a network error.
                        Toast.makeText(MeetJoyMeApp.getAppContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (isUnsafe) return
                    Toast.makeText(MeetJoyMeApp.getAppContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * Deletes every selected babyId in one request. On success it drops those items locally and
     * leaves edit mode.
     */
    private fun batchDelete() {
        if (selectedIds.isEmpty()) return
        // For example, selected ids a and b give "a,b". Set order is not defined, so the order may
        // vary.
        val ids = selectedIds.joinToString(",")
        Analytics.logEvent("sf_remove", buildStatParams(ids))

        ApiClient.getApi(SpecialApi::class.java).deleteCollects(ids)
            .enqueue(object : Callback<ApiResponse<*>> {
                override fun onFailure(call: Call<ApiResponse<*>>, t: Throwable) {
                    if (isUnsafe) return
                    Toast.makeText(MeetJoyMeApp.getAppContext(), "deleted failed", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<ApiResponse<*>>, response: Response<ApiResponse<*>>) {
                    if (isUnsafe) return
                    // An unsuccessful HTTP response shows nothing and keeps edit mode and the
                    // selection.
                    if (response.isSuccessful) {
                        Toast.makeText(MeetJoyMeApp.getAppContext(), R.string.collect_deleted, Toast.LENGTH_SHORT).show()
                        // One probe object is reused with only babyId changed. items.remove drops
                        // the first element equal to it, so removal depends on SpecialInfo's
                        // equality.
                        val info = SpecialApi.SpecialInfo()
                        val deletedIds = ids.split(",")
                        for (deletedId in deletedIds) {
                            // Each deleted id clears its own "k_follow_btn_showed" preference. For
                            // example, "a,b" clears the key ending in a and the key ending in b.
                            PrefsStore.putBoolean("k_follow_btn_showed" + deletedId, false)
                            info.babyId = deletedId
                            items.remove(info)
                        }
                        // Leaving edit mode also clears selectedIds, and the host activity is told
                        // editing has ended.
                        setEditMode(false)
                        val activity = requireActivity() as CollectActivity
                        activity.setEditing(false)
                        refreshEmptyView()
                    }
                }
            })
    }

    /**
     * The babyId parameter may hold a single user id, a single baby id or a comma-joined list,
     * depending on the caller.
     */
    private fun buildStatParams(babyId: String): MutableMap<String, String> {
        val param = mutableMapOf<String, String>()
        param["jm_k_us"] = UserManager.getUserId()
        param["jm_baby_id"] = babyId
        return param
    }

    /**
     * Does nothing in who-collected mode. Each switch clears the selection and the select-all
     * state, so edit mode always starts with nothing ticked.
     */
    fun setEditMode(enabled: Boolean) {
        if (!isMeCollect) return

        editMode = enabled
        selectedIds.clear()
        adapter.notifyDataSetChanged()
        selectAllBtn.isSelected = false
        if (enabled) {
            lineView.visibility = View.VISIBLE
            deleteLayout.visibility = View.VISIBLE
        } else {
            deleteLayout.visibility = View.GONE
            lineView.visibility = View.GONE
        }
        // Pull-to-refresh is off while editing, so no reload replaces items during a selection.
        swipeRefreshLayout.isEnabled = !enabled
    }

    /**
     * items is shared by the loader, the adapter, the follow update and the delete path.
     * selectedIds holds babyIds, so duplicates collapse.
     */
    private val adapter = CollectAdapter()
    private val items = ArrayList<SpecialApi.SpecialInfo>()
    private val selectedIds = HashSet<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.collect_fragment_layout, container, false)
    }

    inner class CollectAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<CollectViewHolder>() {

        /**
         * Visibility is set on both branches for every view because holders are recycled and would
         * otherwise keep another row's state.
         */
        override fun onBindViewHolder(holder: CollectViewHolder, position: Int) {
            val info = items[position]
            // A followed row always shows the mutual view. Otherwise the follow action appears
            // only in who-collected mode.
            if (info.followStatus == 1) {
                holder.actionView.visibility = View.GONE
                holder.eachOtherView.visibility = View.VISIBLE
            } else {
                if (isMeCollect) {
                    holder.actionView.visibility = View.GONE
                } else {
                    holder.actionView.visibility = View.VISIBLE
                }
                holder.eachOtherView.visibility = View.GONE
            }
            // Outside edit mode, resource 0 clears the icon image. In edit mode its selected state
            // mirrors selectedIds.
            if (editMode) {
                holder.deleteIcon.setImageResource(R.drawable.sf_item_selected)
                holder.deleteIcon.isSelected = selectedIds.contains(info.babyId)
            } else {
                holder.deleteIcon.setImageResource(0)
            }
            holder.babyIcon.setImageURI(info.iconUrl())
            holder.babyNameView.text = info.nickName
            holder.babyAddressView.text = info.address
            if (isMeCollect) {
                // A tap flips the icon and the set directly, without a rebind, so the two stay in
                // step for this row.
                holder.deleteIcon.setOnClickListener {
                    holder.deleteIcon.isSelected = !holder.deleteIcon.isSelected
                    if (holder.deleteIcon.isSelected) {
                        selectedIds.add(info.babyId)
                    } else {
                        selectedIds.remove(info.babyId)
                    }
                }
            } else {
                holder.actionView.setOnClickListener {
                    val id = info.userId
                    Analytics.logEvent("sf_who_collect", buildStatParams(id))
                    // The bound position is passed on so requestFollow can update this row after
                    // the reply.
                    requestFollow(info.userId, position)
                }
            }

            holder.babyIcon.setOnClickListener {
                // The profile and conversation targets use babyId in own-collects mode and userId
                // otherwise. The same rule is applied again for the row click.
                val id = if (isMeCollect) info.babyId else info.userId
                val param = buildStatParams(id)
                param["jm_page"] = pageName
                Analytics.logEvent("sf_head", param)

                val activity = requireActivity()
                val baby = BabyInfo()
                baby.userId = id
                baby.nickName = info.nickName
                baby.avatar = info.avatar
                BabyInfoJoyMeActivity.start(activity, baby, pageName)
            }

            holder.itemView.setOnClickListener {
                val id = if (isMeCollect) info.babyId else info.userId
                val param = buildStatParams(id)
                param["jm_page"] = pageName
                Analytics.logEvent("sf_item", param)

                val activity = requireActivity()
                // Opens a private conversation with the chosen id as target and the row's nickname
                // as title.
                val conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, id, info.nickName)
                ConversationJoyMeActivity.start(activity, ConversationArgs(conversation), pageName)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectViewHolder {
            // Inflated with the fragment's layoutInflater and not attached to parent; the
            // RecyclerView attaches it.
            val itemView = layoutInflater.inflate(R.layout.item_collect_layout, parent, false)
            return CollectViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    inner class CollectViewHolder constructor(
        itemView: View
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder. A missing id in item_collect_layout throws when
         * the holder is created.
         */
        val actionView: View = itemView.findViewById(R.id.action_collect)!!
        val eachOtherView: View = itemView.findViewById(R.id.tv_each_other)!!
        val deleteIcon: ImageView = itemView.findViewById(R.id.iv_sf_select_delete)!!
        val babyIcon: SimpleDraweeView = itemView.findViewById(R.id.collect_baby_icon)!!
        val babyNameView: TextView = itemView.findViewById(R.id.collect_baby_name)!!
        val babyAddressView: TextView = itemView.findViewById(R.id.collect_baby_address)!!
    }
}
