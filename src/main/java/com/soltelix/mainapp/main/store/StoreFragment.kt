/*
 * Runs a store screen where the user picks or uploads an avatar and buys or selects avatar frames
 * with coins. onViewCreated hides the host's bottom nav, locks its drawer, wires two tabs that
 * animate between an avatar grid and a frame grid, binds observers from the unnamed package to
 * both view models' LiveData, and starts the first shop-avatar and frame requests. Adapter
 * listeners and the crop result start more Rx requests. Each request runs on the io scheduler,
 * delivers on the main thread and is added to the store view model's compositeDisposable. Coin
 * spending lowers userCoin locally and animates the shown balance with a CountDownTimer.
 * onDestroyView cancels that timer, closes the dialog and unlocks the drawer.
 */
package com.soltelix.mainapp.main.store

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.theartofdev.edmodo.cropper.CropImage
import com.soltelix.R
import com.soltelix.base.api.model.AvatarData
import com.soltelix.base.api.model.FrameData
import com.soltelix.base.api.model.SelectAvatarRequest
import com.soltelix.base.api.model.SelectFrameRequest
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.AvatarAdapter
import unnamed.AvatarAnimationListener
import unnamed.AvatarListObserver
import unnamed.FrameAdapter
import unnamed.FrameAnimationListener
import unnamed.FrameListObserver
import unnamed.PurchaseObserver
import unnamed.ShopAvatarDataObserver
import unnamed.StoreFrameObserver
import unnamed.StoreViewModel
import unnamed.StoreUserInfoObserver
import unnamed.UserDataViewModel
import unnamed.gone
import unnamed.visible

class StoreFragment : BaseFragment() {
    companion object {
        /**
         * The class name serves as the tag passed to setCurrentFragmentTag whenever the fragment
         * is shown again.
         */
        val TAG: String = StoreFragment::class.java.name
    }

    private var mainActivity: MainActivity? = null
    private val userViewModel: UserDataViewModel by sharedViewModel()
    private val storeViewModel: StoreViewModel by viewModel()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Coin balance checked in onFrameBuy and lowered by spendCoin. It starts at 0 until something
     * outside this file assigns it, so before that every priced frame fails the affordability
     * check.
     */
    var userCoin: Int = 0
    private var avatarAdapter: AvatarAdapter? = null
    var frameAdapter: FrameAdapter? = null
    /**
     * Built on the first purchase attempt and reused afterwards. Only its text and OK handler are
     * refreshed per frame.
     */
    private var dialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // Logged once per view creation, so returning from the back stack logs it again.
        firebaseAnalytics.logEvent("open_shop", null)
        // The hard cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavHidden(true)
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            mainActivity?.popBackStack()
        }

        requireView().findViewById<TabLayout>(R.id.switch_content).setSelectedTabIndicatorColor(
            ContextCompat.getColor(requireContext(), R.color.tab_select_indicator_color))
        requireView().findViewById<TabLayout>(R.id.switch_content).setTabTextColors(
            ContextCompat.getColor(requireContext(), R.color.gray2),
            ContextCompat.getColor(requireContext(), R.color.white))
        // Tabs must have a TextView custom view. Otherwise the casts in both callbacks throw.
        requireView().findViewById<TabLayout>(R.id.switch_content)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val tvTab = tab?.customView as TextView
                    tvTab.setTypeface(null, Typeface.BOLD)
                    // Position 0 is the avatar tab. Every other position shows the frame panel.
                    if (tab.position == 0) showAvatarPanel()
                    else showFramePanel()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val tvTab = tab?.customView as TextView
                    tvTab.setTypeface(null, Typeface.NORMAL)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        // Starts on the avatar panel, which matches tab 0.
        requireView().findViewById<ConstraintLayout>(R.id.ava_content).visible()
        requireView().findViewById<ConstraintLayout>(R.id.frame_content).gone()

        // Avatars are laid out three per row, frames two per row.
        requireView().findViewById<RecyclerView>(R.id.rcv_store_avatar).layoutManager =
            GridLayoutManager(context, 3)
        avatarAdapter = AvatarAdapter(requireContext())
        avatarAdapter!!.listener = avatarListener
        requireView().findViewById<RecyclerView>(R.id.rcv_store_avatar)
            .adapter = avatarAdapter

        requireView().findViewById<TextView>(R.id.btn_upload_avatar)
            ?.setOnClickListener {
                // Starting with this fragment routes the crop result to this fragment's
                // onActivityResult. The 1:1 ratio gives a square image.
                CropImage.activity().setAspectRatio(1, 1)
                    .start(requireContext(), this@StoreFragment)
            }

        requireView().findViewById<RecyclerView>(R.id.rcv_store_frame).layoutManager =
            GridLayoutManager(context, 2)
        frameAdapter = FrameAdapter(requireContext())
        frameAdapter!!.listener = frameListener
        requireView().findViewById<RecyclerView>(R.id.rcv_store_frame).adapter = frameAdapter

        // Each observer receives this fragment and is bound to viewLifecycleOwner, so it stops
        // getting updates once the view is destroyed.
        userViewModel.userInfoLiveData.observe(viewLifecycleOwner, StoreUserInfoObserver(this))
        storeViewModel.shopAvatarLiveData.observe(viewLifecycleOwner, ShopAvatarDataObserver(this))
        storeViewModel.avatarListLiveData.observe(viewLifecycleOwner, AvatarListObserver(this))
        storeViewModel.frameListLiveData.observe(viewLifecycleOwner, FrameListObserver(this))
        storeViewModel.storeFrameLiveData.observe(viewLifecycleOwner, StoreFrameObserver<Any>(this))
        storeViewModel.purchaseLiveData.observe(viewLifecycleOwner, PurchaseObserver(this))

        // Shop avatar data is requested only if user info is already loaded. Frames below are
        // fetched regardless.
        userViewModel.userInfoLiveData.value?.userId?.let { userId ->
            val dataSource = storeViewModel.movieRepository.appRepository
            // subscribeOn keeps the network call off the main thread. observeOn delivers the
            // result where the observer can touch views.
            storeViewModel.compositeDisposable.add(
                dataSource.movieApi.getShopAvatars(userId).retrofitResponseToResult()
                    .subscribeOn(dataSource.schedulers.io())
                    .observeOn(dataSource.schedulers.androidMainThread())
                    .subscribeWith(storeViewModel.ShopAvatarObserver())
            )
        }
        val dataSource = storeViewModel.movieRepository.appRepository
        storeViewModel.compositeDisposable.add(
            dataSource.movieApi.getAvatarFrames().retrofitResponseToResult()
                .subscribeOn(dataSource.schedulers.io())
                .observeOn(dataSource.schedulers.androidMainThread())
                .subscribeWith(storeViewModel.FetchFrameObserver())
        )
    }

    private fun showAvatarPanel() {
        requireView().findViewById<ConstraintLayout>(R.id.ava_content).visible()
        val avatarEnterAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.left_enter)
        // The avatar panel is made visible before its enter animation. The frame panel only gets
        // an exit animation, whose listener receives this fragment.
        requireView().findViewById<ConstraintLayout>(R.id.ava_content)
            .startAnimation(avatarEnterAnimation)
        val frameExitAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.right_exit)
        frameExitAnimation.setAnimationListener(AvatarAnimationListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.frame_content)
            .startAnimation(frameExitAnimation)
    }

    private fun showFramePanel() {
        // Mirror of showAvatarPanel: the avatar panel exits with a listener that receives this
        // fragment, while the frame panel is made visible and enters from the right.
        val avatarExitAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.left_exit)
        avatarExitAnimation.setAnimationListener(FrameAnimationListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.ava_content)
            .startAnimation(avatarExitAnimation)
        requireView().findViewById<ConstraintLayout>(R.id.frame_content).visible()
        val frameEnterAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.right_enter)
        requireView().findViewById<ConstraintLayout>(R.id.frame_content)
            .startAnimation(frameEnterAnimation)
    }

    private val avatarListener = object : AvatarAdapter.AvatarSelectListener {
        // Sends the selection with the saved user id and updates the on-screen preview.
        override fun onAvatarSelect(avatar: AvatarData) {
            val avatarId = avatar.id
            // A null id sends no request, but a non-null url still updates the preview.
            if (avatarId != null) {
                val avaId = avatarId.toInt()
                // The avatar id is converted with toInt before it goes into the request.
                val request = SelectAvatarRequest(userViewModel.getSavedUserId(), avaId)
                val dataSource = storeViewModel.movieRepository.appRepository
                storeViewModel.compositeDisposable.add(
                    dataSource.movieApi.selectAvatar(request).retrofitResponseToResult()
                        .subscribeOn(dataSource.schedulers.io())
                        .observeOn(dataSource.schedulers.androidMainThread())
                        .subscribeWith(storeViewModel.SelectObserver())
                )
            }
            val url = avatar.url
            if (url != null) {
                Glide.with(requireContext()).load(url)
                    .into(requireView().findViewById<CircleImageView>(R.id.ava_preview))
            }
        }
    }

    private val frameListener = object : FrameAdapter.FrameSelectListener {
        override fun onFrameBuy(frame: FrameData) {
            // A null price counts as 0, so such a frame always passes this check and is charged 0.
            if (userCoin < (frame.price ?: 0)) {
                Toast.makeText(context, getString(R.string.error_not_enough_coin), Toast.LENGTH_SHORT).show()
                return
            }
            // Title removal, transparent window background, layout, OK caption and cancel handler
            // are set up only on this first creation.
            if (dialog == null) {
                dialog = Dialog(requireContext())
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog?.setContentView(R.layout.dialog_confirm)

                dialog?.findViewById<TextView>(R.id.btn_ok)?.text =
                    getString(R.string.buy_button_title)
                dialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener {
                    dialog?.dismiss()
                }
            }
            // A null frame name falls back to the literal "this frame" in the confirm text.
            dialog?.findViewById<TextView>(R.id.description)?.text = getString(R.string.by_frame_confirm_description,
                frame.name ?: "this frame")
            // The OK handler is replaced on every call so it captures the frame currently being
            // bought, not an earlier one.
            dialog?.findViewById<TextView>(R.id.btn_ok)?.setOnClickListener {
                storeViewModel.buyFrame(userViewModel.getSavedUserId(), frame.id!!)
                dialog?.dismiss()
                // The balance is lowered locally right after buyFrame is called, without waiting
                // for its response.
                spendCoin(frame.price ?: 0)
            }
            dialog?.show()
        }

        override fun onFrameSelect(frame: FrameData) {
            // Unlike avatar selection, the request carries only the frame id and no user id.
            val selectedId = frame.id
            if (selectedId != null) {
                val frameId = selectedId.toInt()
                val request = SelectFrameRequest(frameId)
                val dataSource = storeViewModel.movieRepository.appRepository
                storeViewModel.compositeDisposable.add(
                    dataSource.movieApi.selectAvatarFrame(request).retrofitResponseToResult()
                        .subscribeOn(dataSource.schedulers.io())
                        .observeOn(dataSource.schedulers.androidMainThread())
                        .subscribeWith(storeViewModel.SelectObserver())
                )
            }
        }
    }

    // Deducts the amount and counts the shown balance down to the new value.
    fun spendCoin(amount: Int) {
        // Any running countdown is stopped first. The label is then reset to the balance before
        // this deduction, so the new countdown starts from the correct value.
        countDownTimer?.cancel()
        view?.findViewById<TextView>(R.id.tv_user_coin)?.text = userCoin.toString()
        userCoin -= amount
        // Duration is amount / 50 milliseconds, ticking every 10 ms, and each remaining
        // millisecond stands for 50 coins. For example, spending 500 from 2000 sets a 10 ms timer,
        // and a tick at 10 ms left shows 1500 + 10 × 50 = 2000. Amounts under 50 give a 0 ms
        // timer, so only onFinish sets the label.
        countDownTimer = object : CountDownTimer((amount / 50).toLong(), 10) {
            override fun onTick(millisUntilFinished: Long) {
                // The isDetached check and the nullable view lookups skip label updates once the
                // fragment is no longer attached or has no view.
                if (isDetached) return
                view?.findViewById<TextView>(R.id.tv_user_coin)?.text =
                    (userCoin + millisUntilFinished * 50).toString()
            }

            override fun onFinish() {
                if (isDetached) return
                view?.findViewById<TextView>(R.id.tv_user_coin)?.text =
                    userCoin.toString()
            }
        }
        countDownTimer?.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the crop request is handled. Cancelled crops and other
        // request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = data?.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)

            // A null extra here makes the !! throw.
            val imageUri = result!!.uri

            val userId = userViewModel.getSavedUserId()
            val path = imageUri.path
            if (path != null) {
                val file = File(path)
                // The file is sent as a multipart part named "image", typed image/jpeg, with the
                // file path as its filename.
                val image = MultipartBody.Part.createFormData("image", path,
                    file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
                val dataSource = storeViewModel.movieRepository.appRepository
                storeViewModel.compositeDisposable.add(
                    dataSource.movieApi.uploadAvatar(userId, image).retrofitResponseToResult()
                        .subscribeOn(dataSource.schedulers.io())
                        .observeOn(dataSource.schedulers.androidMainThread())
                        .subscribeWith(storeViewModel.UploadAvatarObserver())
                )
            }
            // The charge is the shop avatar change price, or 500 when no shop avatar data has
            // arrived. It runs whenever the crop succeeded, even if the path was null and no
            // upload was started.
            spendCoin(storeViewModel.shopAvatarLiveData.value?.changePrice ?: 500)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-applies the hidden bottom nav and the locked drawer each time the fragment is shown
        // again, because other screens may have changed them while it was hidden.
        if (!isHidden) {
            mainActivity?.setBottomNavHidden(true)
            mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mainActivity?.setCurrentFragmentTag(TAG)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown and closes the confirm dialog with the view, and releases the drawer
        // lock this fragment set.
        countDownTimer?.cancel()
        dialog?.dismiss()
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
