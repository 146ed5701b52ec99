/*
 * A header view that inflates its layout, routes login and avatar clicks to assignable listeners,
 * and redraws itself each time userInfo is set. With no user, it shows only the login button. A
 * logged-in user gets a clickable avatar, the name when one is non-blank, and a change-avatar hint
 * when no photo URL exists. The avatar loads through Picasso with a white tint that is removed
 * once the photo arrives, and the load is cancelled on detach. Height is always derived from width
 * at a 16:9 ratio.
 */
package nl.teltetro.ui.myq

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import nl.teltetro.app.R
import nl.teltetro.data.user.UserInfo

class MyQHeaderView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    var loginListener: (() -> Unit)? = null
    var changeAvatarListener: (() -> Unit)? = null
    /**
     * Every assignment, including null, redraws the views; null gives the logged-out layout.
     */
    var userInfo: UserInfo? = null
        set(value) {
            field = value
            updateViews()
        }

    init {

        // Must run before the findViewById calls, which look up children of this inflated layout.
        View.inflate(context, R.layout.my_q_header_layout, this)

        findViewById<Button>(R.id.loginButton).setOnClickListener(LoginClickListener(this))
        findViewById<CircleImageView>(R.id.avatarImageView).setOnClickListener(ChangeAvatarClickListener(this))
    }

    private fun updateViews() {

        val isLogged = userInfo != null
        // An empty photoUrl is not null, so it hides the hint here, while the empty check below
        // still falls back to the default icon.
        val hasNoAvatar = isLogged && userInfo?.photoUrl == null

        val changeAvatarView: ImageView = findViewById(R.id.changeAvatarView)
        changeAvatarView.visibility = if (hasNoAvatar) {
            VISIBLE
        } else {
            GONE
        }

        val nameView = findViewById<TextView>(R.id.nameTextView)
        // Provisional; the blank-name check at the end overrides it.
        nameView.visibility = if (isLogged) {
            VISIBLE
        } else {
            GONE
        }

        val loginButton: Button = findViewById(R.id.loginButton)
        loginButton.visibility = if (isLogged) {
            GONE
        } else {
            VISIBLE
        }

        val avatarView: CircleImageView = findViewById(R.id.avatarImageView)
        // A disabled avatar ignores clicks, so changeAvatarListener fires only when logged in.
        avatarView.isEnabled = isLogged
        // The placeholder and default icon are drawn white; a successful load clears the tint, and
        // an error keeps it.
        avatarView.applyTint(R.color.qWhite)

        // A null or empty URL skips loading and shows the default icon.
        if ((userInfo?.photoUrl ?: "").isNotEmpty()) {
            Picasso.get()
                .load(userInfo?.photoUrl)
                .resizeDimen(R.dimen.avatar_icon_size, R.dimen.avatar_icon_size)
                .centerInside()
                .placeholder(R.drawable.icon_avatar)
                .error(R.drawable.icon_avatar)
                .into(avatarView, object : Callback {

                    override fun onSuccess() {
                        avatarView.applyTint()
                    }

                    override fun onError(e: Exception?) {
                    }
                })
        } else {
            avatarView.setImageResource(R.drawable.icon_avatar)
        }

        // Non-null, non-blank name parts are joined with one space; a first name with a blank last
        // name yields just the first name, and no parts yield an empty string.
        nameView.text = listOfNotNull(userInfo?.firstName, userInfo?.lastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        nameView.visibility = if (nameView.text.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Cancelling the pending load keeps its callback from retinting a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Picasso.get()
            .cancelRequest(findViewById<CircleImageView>(R.id.avatarImageView))
    }

    /**
     * Passing no color clears the filter.
     */
    private fun CircleImageView.applyTint(@ColorRes colorId: Int? = null) {
        val colorFilter = if (colorId != null) {
            PorterDuffColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN)
        } else {
            null
        }
        setColorFilter(colorFilter)
    }

    /**
     * The incoming height spec is ignored: width 1080 gives 1080 / 1.777… = 607.5, which is
     * truncated to 607.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val ratio = 16 / 9f
        val desiredHeight = desiredWidth / ratio
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(desiredHeight.toInt(), MeasureSpec.EXACTLY)
        )
    }
}
