/*
 * Sends analytics events for one baby page, reading the baby, the current flag, the like state and
 * the video-shown flag from the BabyViewModel it wraps. Each event carries the baby id as a string
 * and the user type. reportFedPlay goes through Analytics.reportEvent, and the button events go
 * through Analytics.logEvent.
 */
package com.jm.joyme.ui.fedbaby;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.im.ImStats;
import com.jm.joyme.network.BabyLikeApi;
import com.jm.joyme.network.bean.FedBabyInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StatsReporter {
   private BabyViewModel viewModel;

   public StatsReporter(BabyViewModel viewModel) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      this.viewModel = viewModel;
   }

   public final String getBabyId() {
      FedBabyInfo baby = this.viewModel.getBaby();
      // Returns "null" when the model has no baby, and "42" for id 42.
      return String.valueOf(baby != null ? Long.valueOf(baby.getId()) : null);
   }

   /**
    * Only the current page reports. vdo_show is "true" once the first frame has appeared.
    */
   public final void reportFedPlay() {
      if (this.viewModel.isCurrent()) {
         HashMap params = new HashMap();
         params.put("jm_baby_id", this.getBabyId());
         params.put("user_type", Analytics.getUserType());
         params.put("vdo_show", String.valueOf(this.viewModel.isVideoShown()));
         Analytics.reportEvent("fed_play", params);
      }

   }

   public final void reportImChatClick() {
      HashMap params = new HashMap();
      params.put("jm_baby_id", this.getBabyId());
      params.put("user_type", Analytics.getUserType());
      Analytics.logEvent("btn_imchat", params);
   }

   /**
    * Needs a baby, or it throws a NullPointerException. An id that is already liked sends nothing.
    * Otherwise it marks the like in ImStats, sends it through BabyLikeApi and logs btn_like.
    */
   public final void reportLike() {
      FedBabyInfo baby = this.viewModel.getBaby();
      Long babyId;
      if (baby != null) {
         babyId = baby.getId();
      } else {
         babyId = null;
      }

      if (babyId != null) {
         long id = babyId;
         if (this.viewModel.isLiked(id)) {
            return;
         }

         ImStats.instance.markLiked(id);
         BabyLikeApi.like(id);
         HashMap params = new HashMap();
         params.put("jm_baby_id", this.getBabyId());
         params.put("user_type", Analytics.getUserType());
         Analytics.logEvent("btn_like", params);
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   public final void reportProfileClick() {
      HashMap params = new HashMap();
      params.put("jm_baby_id", this.getBabyId());
      params.put("user_type", Analytics.getUserType());
      Analytics.logEvent("btn_by_prfl", params);
   }

   public final void reportVideoChatClick() {
      HashMap params = new HashMap();
      params.put("jm_baby_id", this.getBabyId());
      params.put("user_type", Analytics.getUserType());
      Analytics.logEvent("btn_vdo_chat", params);
   }
}
