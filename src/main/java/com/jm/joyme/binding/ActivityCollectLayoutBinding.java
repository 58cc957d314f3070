/*
 * Wraps the inflated collect-screen layout and exposes its child views as final fields, each found
 * by id once so callers never repeat the lookups. Both inflate overloads lead into bind. bind
 * checks each required id in a fixed order and either builds the object or throws, naming the
 * first id it could not find. The layout root must be a LinearLayout, and the only reference to it
 * kept is rootLayout.
 */
package com.jm.joyme.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.ui.widget.GradientColorTextView;
import com.joyme.chat.R;

public final class ActivityCollectLayoutBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final GradientColorTextView meSf;

  @NonNull
  public final View meShLine;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ViewPager2 vpCollect;

  @NonNull
  public final GradientColorTextView whoSf;

  @NonNull
  public final View whoSfLine;

  /**
   * Only the child views are stored here; the rootView argument is dropped, and the same object
   * reaches the fields through rootLayout.
   */
  private ActivityCollectLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivDelete, @NonNull GradientColorTextView meSf, @NonNull View meShLine,
      @NonNull LinearLayout rootLayout, @NonNull ViewPager2 vpCollect,
      @NonNull GradientColorTextView whoSf, @NonNull View whoSfLine) {
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.meSf = meSf;
    this.meShLine = meShLine;
    this.rootLayout = rootLayout;
    this.vpCollect = vpCollect;
    this.whoSf = whoSf;
    this.whoSfLine = whoSfLine;
  }

  @NonNull
  public static ActivityCollectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, and it returns the
    // new view itself rather than parent, which bind needs as its root.
    View root = inflater.inflate(R.layout.activity_collect_layout, parent, false);
    // A true flag with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollectLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.me_sf;
      GradientColorTextView meSf = rootView.findViewById(id);
      if (meSf == null) {
        break missingId;
      }

      id = R.id.me_sh_line;
      View meShLine = rootView.findViewById(id);
      if (meShLine == null) {
        break missingId;
      }

      // rootLayout is the root itself, not a child lookup, so it can never be missing; a root that
      // is not a LinearLayout fails this cast with ClassCastException before vp_collect is
      // searched.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.vp_collect;
      ViewPager2 vpCollect = rootView.findViewById(id);
      if (vpCollect == null) {
        break missingId;
      }

      id = R.id.who_sf;
      GradientColorTextView whoSf = rootView.findViewById(id);
      if (whoSf == null) {
        break missingId;
      }

      id = R.id.who_sf_line;
      View whoSfLine = rootView.findViewById(id);
      if (whoSfLine == null) {
        break missingId;
      }

      return new ActivityCollectLayoutBinding((LinearLayout) rootView, ivBack, ivDelete, meSf,
          meShLine, rootLayout, vpCollect, whoSf, whoSfLine);
    }
    // id still holds the value set just before the failed lookup, so getResourceName gives that
    // view's full name, of the form package:id/vp_collect, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
