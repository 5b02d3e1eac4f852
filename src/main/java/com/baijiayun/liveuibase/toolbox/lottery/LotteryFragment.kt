/*
 * Shows a lottery result card in the live room and, for a winner, collects a name and phone number
 * to claim the prize. The model passed to setResultModel is read in onViewCreated, which compares
 * the current user's number with the hit list and opens either the EMPTY page or the EDIT page,
 * with a LIST page of winners built beside it. One submit button moves between states through
 * status: EMPTY goes to DONE, LIST returns to EDIT, EDIT validates and sends the claim, and DONE
 * dismisses. switchStatePage redraws the content area and button icon for whatever status holds.
 */
package com.baijiayun.liveuibase.toolbox.lottery

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.isMobileNumber
import com.baijiayun.liveuibase.widgets.dialog.ThemeMaterialDialogBuilder

import com.baijiayun.livecore.models.LPLotteryResultModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import androidx.core.content.ContextCompat

open class LotteryFragment : BasePadFragment() {
    /**
     * State codes stored in status; switchStatePage and both click listeners branch on them.
     */
    private val STATE_EDIT = 0x01
    private val STATE_LIST = 0x02
    private val STATE_DONE = 0x03
    private var STATE_EMPTY = 0x00

    override fun getLayoutId() = R.layout.bjy_fragment_lottery

    /**
     * Current page; each change is followed by a switchStatePage call, which reads it to decide
     * what to show.
     */
    private var status = STATE_EMPTY
    /**
     * Inflated only for a winning user, so for everyone else these stay null and the safe calls in
     * switchStatePage do nothing.
     */
    private var editLayout: View? = null
    private var listLayout: View? = null
    /**
     * Holds the latest claim request so onDestroyView can dispose it.
     */
    private var submitSubscription: Disposable? = null
    override fun onDestroyView() {
        super.onDestroyView()
        // A claim still pending when the card closes has no page left to switch.
        submitSubscription?.dispose()
        // The watchers are fields of the fragment and look up views through view, so they are
        // unregistered when the view goes away.
        view?.findViewById<EditText>(R.id.etPhone)?.removeTextChangedListener(phoneWatcher)
        view?.findViewById<EditText>(R.id.etUserName)?.removeTextChangedListener(nameWatcher)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // consume touch event when click fragment
        view.setOnTouchListener { v, event -> true }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // In EMPTY or DONE nothing has been typed, so close dismisses at once; in EDIT or LIST
            // a confirm dialog comes first.
            if (status == STATE_EMPTY || status == STATE_DONE) {
                routerViewModel.actionDismissLottery.call(Unit)
            } else if (status == STATE_EDIT || status == STATE_LIST) {
                ThemeMaterialDialogBuilder(requireContext())
                    .content(getString(R.string.live_close_not_edit_warn))
                    .positiveText(getString(R.string.live_confirm))
                    .negativeText(getString(R.string.base_cancel))
                    .negativeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        getContext(), R.attr.base_theme_dialog_negative_text_color
                    ))
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                        // Confirming dismisses without sending anything typed so far.
                        routerViewModel.actionDismissLottery.call(Unit)
                    }
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                    }
                    .canceledOnTouchOutside(true)
                    .build().show()
            }
        }
        view.findViewById<FrameLayout>(R.id.btnSubmit).setOnClickListener {
            // The button's meaning depends on status, and switchStatePage sets the ivSubmit icon
            // to match each state.
            when (status) {
                STATE_EMPTY -> {
                    status = STATE_DONE
                    switchStatePage()
                }
                STATE_DONE -> {
                    routerViewModel.actionDismissLottery.call(Unit)
                }
                STATE_EDIT -> {
                    // submit data & request
                    if (checkEditContent()) {
                        // checkEditContent writes its own warnings, so a failed check needs no
                        // extra handling here.
                        submit()
                    }
                }
                STATE_LIST -> {
                    status = STATE_EDIT
                    switchStatePage()
                }
            }
        }
        // The loop stops at the first hit entry whose number equals the current user's number;
        // with no model the user counts as not winning.
        var isUserInList = false
        lpLotteryResultModel?.let {
            for (data in it.hitList) {
                if (routerViewModel.liveRoom.currentUser?.number == data.number) {
                    isUserInList = true
                    break
                }
            }
        }

        // if user not in list
        if (!isUserInList) {
            status = STATE_EMPTY
            switchStatePage()
        }
        else {
            // Inflated without attaching, then added with contentLayoutParams so the page fills
            // the content area; the edit and list pages overlap there and switchStatePage only
            // toggles their visibility.
            editLayout = LayoutInflater.from(context).inflate(R.layout.bjy_layout_lottery_content_edit,
                view.findViewById<ConstraintLayout>(R.id.lotteryContentLayout), false)
            view.findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(editLayout, contentLayoutParams)
            editLayout?.apply {
                // add textWatcher
                findViewById<EditText>(R.id.etPhone).addTextChangedListener(phoneWatcher)
                findViewById<EditText>(R.id.etUserName).addTextChangedListener(nameWatcher)
                // Opens the winners list; from LIST the submit button leads back to EDIT.
                findViewById<TextView>(R.id.tvWinList).setOnClickListener {
                    status = STATE_LIST
                    switchStatePage()
                }
            }
            listLayout = LayoutInflater.from(context).inflate(R.layout.bjy_layout_lottery_content,
                view.findViewById<ConstraintLayout>(R.id.lotteryContentLayout), false)
            view.findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(listLayout, contentLayoutParams)

            // One row per hit entry with the winner's name; every row shows the same lotteryName
            // as the gift.
            lpLotteryResultModel?.apply {
                for (data in this.hitList) {
                    val itemView = View.inflate(context, R.layout.bjy_item_lottery, null)
                    itemView.findViewById<TextView>(R.id.tvUserName).text = data.name
                    itemView.findViewById<TextView>(R.id.tvGiftName).text = this.lotteryName
                    listLayout?.findViewById<LinearLayout>(R.id.llContainer)?.addView(itemView)
                }
            }
            // This tip is for the list seen while still editing; the DONE page uses the finish tip
            // instead.
            listLayout?.findViewById<TextView>(R.id.tvLotteryTip)?.text = getString(R.string.live_lottery_bless_edit_tip)

            status = STATE_EDIT
            switchStatePage()
        }
    }

    /**
     * Any keystroke in the name field clears its warning, so an old error disappears as soon as
     * the user corrects it.
     */
    private val nameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            view?.findViewById<TextView>(R.id.tvUserNameWarn)?.text = ""
        }

    }

    /**
     * Clears the phone warning on each change, the same way nameWatcher does for the name.
     */
    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            view?.findViewById<TextView>(R.id.tvPhoneWarn)?.text = ""
        }

    }

    /**
     * Validity is read back from the warning views: the check passes only if both warnings are
     * empty. The name is only checked for being empty. The phone fails when empty or when
     * isMobileNumber rejects it. Warnings are never cleared here, so a field left unchanged after
     * a failure still fails. Example: name "A" with an empty phone sets only the phone warning and
     * returns false.
     */
    private fun checkEditContent(): Boolean {
        val etUserName = requireView().findViewById<EditText>(R.id.etUserName)
        val etPhone = requireView().findViewById<EditText>(R.id.etPhone)
        val tvUserNameWarn = requireView().findViewById<TextView>(R.id.tvUserNameWarn)
        val tvPhoneWarn = requireView().findViewById<TextView>(R.id.tvPhoneWarn)


        if (etUserName.text.toString().isEmpty()) {
            tvUserNameWarn.text = getString(R.string.live_name_edit_tip)
        }

        if (etPhone.text.toString().isEmpty()) {
            tvPhoneWarn.text = getString(R.string.live_phone_edit_tip)
        } else if (!etPhone.text.toString().isMobileNumber()) {
            tvPhoneWarn.text = getString(R.string.live_edit_error_tip)
        }
        return tvPhoneWarn.text.toString().isEmpty() && tvUserNameWarn.text.toString().isEmpty()
    }

    /**
     * Created once on first use and passed to every page that is added full-size to
     * lotteryContentLayout.
     */
    private val contentLayoutParams by lazy {
        ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    private fun submit() {
        val etUserName = requireView().findViewById<EditText>(R.id.etUserName)
        val etPhone = requireView().findViewById<EditText>(R.id.etPhone)
        // Without a model there is no beginTime to send, so nothing is requested and the page
        // stays in EDIT, as it does when sending fails.
        lpLotteryResultModel?.let {
            // Sends beginTime with the field text as typed. Results are observed on the main
            // thread so switchStatePage can touch views. On error the trace is only printed and
            // the button still submits, so the user can retry.
            submitSubscription = routerViewModel.liveRoom.toolBoxVM.sendLotteryResult(it.beginTime, etUserName.text.toString(), etPhone.text.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        status = STATE_DONE
                        switchStatePage()
                    }, { e -> e.printStackTrace() })
        }
    }

    /**
     * Set from outside before the view is built; onViewCreated, submit and the DONE page all read
     * it.
     */
    private var lpLotteryResultModel: LPLotteryResultModel? = null
    fun setResultModel(lpLotteryResultModel: LPLotteryResultModel) {
        this.lpLotteryResultModel = lpLotteryResultModel
    }

    /**
     * EDIT and LIST only swap the two prebuilt pages. DONE and EMPTY clear the content area and
     * build a new page.
     */
    private fun switchStatePage() {
        if (status == STATE_EDIT) {
            editLayout?.visibility = View.VISIBLE
            editLayout?.bringToFront()
            listLayout?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivSubmit).setImageResource(R.drawable.bjy_ic_text_submit)

        }
        else if (status == STATE_LIST) {
            listLayout?.visibility = View.VISIBLE
            listLayout?.bringToFront()
            editLayout?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivSubmit).setImageResource(R.drawable.bjy_ic_text_edit_info)
            // The header switches to the result image here; the EDIT branch does not reset it, so
            // after visiting LIST the result header stays.
            requireView().findViewById<ImageView>(R.id.ivLotteryHeader).setImageResource(R.drawable.bjy_ic_lottery_result)
        }
        else if (status == STATE_DONE) {
            // size is 0 both with no model and with an empty hit list; either case shows the
            // no-result text.
            val size = lpLotteryResultModel?.hitList?.size ?: 0
            // Clearing removes the edit and list pages, so DONE is final: its button only
            // dismisses.
            requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).removeAllViews()
            if (size > 0) {
                val layout = LayoutInflater.from(context).inflate(R.layout.bjy_layout_lottery_content, requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout), false)
                requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(layout, contentLayoutParams)

                lpLotteryResultModel?.apply {
                    for (data in this.hitList) {
                        val itemView = View.inflate(context, R.layout.bjy_item_lottery, null)
                        itemView.findViewById<TextView>(R.id.tvUserName).text = data.name
                        itemView.findViewById<TextView>(R.id.tvGiftName).text = this.lotteryName
                        layout.findViewById<LinearLayout>(R.id.llContainer).addView(itemView)
                    }
                }
                // Same rows as the LIST page, but with the tip shown after the claim is done.
                layout.findViewById<TextView>(R.id.tvLotteryTip).text = getString(R.string.live_lottery_bless_edit_finish_tip)


            }
            else {
                // No winners: a label centred in the area, plus the finish tip pinned 16dp below
                // the top.
                val textViewNoResult = TextView(context).apply {
                    this.textSize = 12f
                    text = getString(R.string.live_lottery_no_result)
                    this.setTextColor(ContextCompat.getColor(requireContext(), R.color.live_lottery_text_color))
                }
                val noResultLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                noResultLayoutParams.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(textViewNoResult, noResultLayoutParams)

                val textViewRest = TextView(context).apply {
                    this.textSize = 12f
                    this.text = getString(R.string.live_lottery_bless_edit_finish_tip)
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.live_lottery_text_color))
                }
                val restLayoutParam = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                restLayoutParam.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = DisplayUtils.dip2px(requireContext(), 16f)
                }
                requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(textViewRest, restLayoutParam)
            }
            requireView().findViewById<ImageView>(R.id.ivSubmit).setImageResource(R.drawable.bjy_ic_text_finish)
            requireView().findViewById<ImageView>(R.id.ivLotteryHeader).setImageResource(R.drawable.bjy_ic_lottery_result)
        }
        else if (status == STATE_EMPTY) {

            requireView().findViewById<ImageView>(R.id.ivLotteryHeader).setImageResource(R.drawable.bjy_ic_so_sorry)
            requireView().findViewById<ImageView>(R.id.ivSubmit).setImageResource(R.drawable.bjy_ic_text_result)
            // The empty card is shorter, so header and close are placed by bottom margins taken
            // from the new height: the header sits at 235 − 38 = 197dp and the close button at 235
            // − 16 = 219dp, each converted to pixels.
            val height = DisplayUtils.dip2px(requireContext(), 235f)
            requireView().findViewById<ConstraintLayout>(R.id.layoutContainer).layoutParams.height = height
            requireView().findViewById<ImageView>(R.id.ivLotteryHeader).layoutParams.run {
                (this as ConstraintLayout.LayoutParams).bottomMargin = height - DisplayUtils.dip2px(requireContext(), 38f)
            }
            requireView().findViewById<ImageView>(R.id.ivClose).layoutParams.run {
                (this as ConstraintLayout.LayoutParams).bottomMargin = height - DisplayUtils.dip2px(requireContext(), 16f)
            }
            // Inflated against the content layout so it gets suitable layout params, then added
            // only after the old content is cleared.
            val layout = LayoutInflater.from(context).inflate(R.layout.bjy_layout_lottery_empty, requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout), false)
            requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).removeAllViews()
            requireView().findViewById<ConstraintLayout>(R.id.lotteryContentLayout).addView(layout, contentLayoutParams)
        }
    }
}
