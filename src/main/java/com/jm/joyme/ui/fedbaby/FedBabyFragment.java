/*
 * Shows one baby's page: a cover image that gives way to a video on its first frame, the baby's
 * name, country and age, and buttons for like, chat, video chat, profile and report. The baby
 * comes from the fragment arguments and is stored in a BabyViewModel scoped to this fragment. A
 * StatsReporter built on that same model sends the analytics events. An activity-wide VpViewModel
 * tells every page which baby id is in front and whether playback is hidden. This page plays only
 * while it is current and not hidden, and pauses otherwise. onCreate must run first, because many
 * members throw while the view models or reporter are unset, and the VideoView is created in
 * onViewCreated and released in onDestroyView.
 */
package com.jm.joyme.ui.fedbaby;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.ViewIds;
import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.network.bean.FedBabyInfo;
import com.jm.joyme.ui.VideoChatLauncher;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.jm.joyme.ui.dialog.BaseViewHolder;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.jm.joyme.ui.videochat.CallParams;
import com.jm.joyme.ui.widget.video.VideoListenerDefaults;
import com.jm.joyme.ui.widget.video.VideoScaleType;
import com.jm.joyme.ui.widget.video.VideoView;
import com.jm.joyme.utils.CountryNames;
import com.jm.joyme.utils.DensityUtils;
import com.jm.joyme.utils.NetworkUtils;
import com.joyme.chat.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FedBabyFragment extends Fragment {
   /**
    * Activity-scoped model that every page fragment in the activity shares. It is set in onCreate.
    */
   private VpViewModel vpViewModel;
   /**
    * Fragment-scoped model that holds this page's baby, its current and hidden flags, the like
    * state, the cover bitmap and the conversation. It is set in onCreate.
    */
   private BabyViewModel viewModel;
   /**
    * Read from the "arg_baby" argument. It stays null when there are no arguments, so every reader
    * below handles null.
    */
   private FedBabyInfo baby;
   /**
    * Created over the textureVideo view in onViewCreated. Before that, playVideo, pauseVideo and
    * onDestroyView throw.
    */
   private VideoView videoView;
   /**
    * Built on the first getReportDialog call. The fragment must be attached to an activity at that
    * point.
    */
   private final kotlin.Lazy reportDialog;
   private StatsReporter statsReporter;
   /**
    * Maps a view id to the view found in the current layout. It stays null until the first lookup.
    */
   private HashMap viewCache;
   public static final com.jm.joyme.ui.fedbaby.FedBabyFragment.Companion Companion = new com.jm.joyme.ui.fedbaby.FedBabyFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

   /**
    * The first call runs ReportDialogInitializer, and every later call returns that same dialog.
    */
   private final DialogBuilder getReportDialog() {
      return (DialogBuilder)this.reportDialog.getValue();
   }

   /**
    * Called from onDestroyView, so that a later view never gets views from a destroyed layout.
    */
   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   // Looks up views by id once and keeps them until clearViewCache is called.
   public View findCachedViewById(int viewId) {
      // The map is created on the first lookup, after any earlier clear.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(viewId);
      if (view == null) {
         View root = this.getView();
         // With no view yet, or after the view is gone, this returns null and caches nothing.
         if (root == null) {
            return null;
         }

         // An id that is missing from the layout is stored as null. A null entry reads as a miss,
         // so the next call searches again.
         view = root.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   /**
    * Asks the model whether the baby's id is liked and shows the selected or the plain icon. With
    * no baby, the id passed is null. Throws if viewModel is unset.
    */
   public final void updateLikeIcon() {
      ImageView likeView = (ImageView)this.findCachedViewById(ViewIds.imvLike);
      BabyViewModel model = this.viewModel;
      if (model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      } else {
         FedBabyInfo currentBaby = this.baby;
         Long babyId;
         if (currentBaby != null) {
            babyId = currentBaby.getId();
         } else {
            babyId = null;
         }

         int iconRes;
         if (model.isLiked(babyId)) {
            iconRes = R.mipmap.meet_zan_select;
         } else {
            iconRes = R.mipmap.meet_zan;
         }

         likeView.setImageResource(iconRes);
      }
   }

   /**
    * Prepares and starts the player only when it is not already playing. This lets onStart and
    * both observers call it repeatedly without restarting the video. Throws if the VideoView has
    * not been created.
    */
   public final void playVideo() {
      VideoView player = this.videoView;
      if (player != null) {
         if (!player.isPlaying()) {
            player = this.videoView;
            if (player != null) {
               player.prepare();
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("videoview");
               throw null;
            }

            player = this.videoView;
            if (player != null) {
               player.start();
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("videoview");
               throw null;
            }

            ImageView playView = (ImageView)this.findCachedViewById(ViewIds.imvPlay);
            Intrinsics.checkNotNullExpressionValue(playView, "imv_play");
            // The play button is hidden while the video runs.
            playView.setVisibility(View.GONE);
         }

         // This runs even when the video was already playing, and it changes the icon only on the
         // current page.
         this.refreshLikeIfNeeded();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("videoview");
         throw null;
      }
   }

   /**
    * Reports fed_play before pausing, then pauses unconditionally and shows the play button.
    * Throws if statsReporter or the VideoView is unset.
    */
   public final void pauseVideo() {
      StatsReporter reporter = this.statsReporter;
      if (reporter != null) {
         // The report is sent only while the model is still current. The pager observer calls this
         // before setCurrent(false), so a page that is leaving still reports.
         reporter.reportFedPlay();
         VideoView player = this.videoView;
         if (player != null) {
            player.pause();
            ImageView playView = (ImageView)this.findCachedViewById(ViewIds.imvPlay);
            Intrinsics.checkNotNullExpressionValue(playView, "imv_play");
            // The play button lets the user resume.
            playView.setVisibility(View.VISIBLE);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoview");
            throw null;
         }
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("statsReporter");
         throw null;
      }
   }

   /**
    * Updates the like icon only for the page in front.
    */
   public final void refreshLikeIfNeeded() {
      BabyViewModel model = this.viewModel;
      if (model != null) {
         if (model.isCurrent()) {
            this.updateLikeIcon();
         }

      } else {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Scoped to the activity, so every page gets the same instance. This is how each page learns
      // which baby is in front.
      ViewModel provided = (new ViewModelProvider(this.requireActivity())).get(VpViewModel.class);
      Intrinsics.checkNotNullExpressionValue(provided, "ViewModelProvider(requir…dVpViewModel::class.java)");
      this.vpViewModel = (VpViewModel)provided;
      // Scoped to this fragment, so each page keeps its own flags.
      provided = (new ViewModelProvider(this)).get(BabyViewModel.class);
      Intrinsics.checkNotNullExpressionValue(provided, "ViewModelProvider(this).…abyViewModel::class.java)");
      this.viewModel = (BabyViewModel)provided;
      BabyViewModel model = this.viewModel;
      if (model != null) {
         // The reporter reads this same model, so it sees the baby and the flags that are set
         // later.
         this.statsReporter = new StatsReporter(model);
         Bundle arguments = this.getArguments();
         if (arguments != null) {
            this.baby = arguments.getParcelable("arg_baby");
         }

         model = this.viewModel;
         if (model != null) {
            // Hands the baby, possibly null, to the model so the reporter and the like checks can
            // read it.
            model.setBaby(this.baby);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
         }
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      }
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // Not attached here, because the container attaches the returned view itself.
      return inflater.inflate(R.layout.fragment_fed_baby, container, false);
   }

   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Releases the player and then empties the view cache. Throws if onViewCreated never created
    * the VideoView.
    */
   public void onDestroyView() {
      super.onDestroyView();
      VideoView player = this.videoView;
      if (player != null) {
         player.release();
         this.clearViewCache();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("videoview");
         throw null;
      }
   }

   /**
    * Resumes playback only when this page is in front and playback is not hidden.
    */
   public void onStart() {
      super.onStart();
      BabyViewModel model = this.viewModel;
      if (model != null) {
         if (model.isCurrent()) {
            model = this.viewModel;
            if (model != null) {
               if (!model.isHidden()) {
                  this.playVideo();
               }

            } else {
               Intrinsics.throwUninitializedPropertyAccessException("viewModel");
               throw null;
            }
         }
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      }
   }

   /**
    * Pauses only the current page. Other pages were already paused by the pager observer when they
    * stopped being current.
    */
   public void onStop() {
      super.onStop();
      BabyViewModel model = this.viewModel;
      if (model != null) {
         if (model.isCurrent()) {
            this.pauseVideo();
         }

      } else {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      }
   }

   /**
    * Binds every observer to the view lifecycle, so they stop together with this view. It creates
    * the player, fills in the texts and wires the buttons.
    */
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      BabyViewModel model = this.viewModel;
      if (model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      } else {
         // The observer reads the model's current value rather than its own argument. Both come
         // from the same LiveData.
         model.getCoverBitmap().observe(this.getViewLifecycleOwner(), new Observer<Bitmap>() {
            public final void onChanged(Bitmap bitmap) {
               ((SimpleDraweeView)FedBabyFragment.this.findCachedViewById(ViewIds.imvCover)).setImageBitmap(FedBabyFragment.getViewModel(FedBabyFragment.this).getCoverBitmap().getValue());
            }
         });
         BabyViewModel coverModel = this.viewModel;
         if (coverModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
         } else {
            String videoUrl;
            FedBabyInfo currentBaby;
            // Resolves to "" when there is no baby or no URL, so loadCover never receives null.
            resolveUrl: {
               currentBaby = this.baby;
               if (currentBaby != null) {
                  videoUrl = currentBaby.getVideoUrl();
                  if (videoUrl != null) {
                     break resolveUrl;
                  }
               }

               videoUrl = "";
            }

            coverModel.loadCover(videoUrl);
            model = this.viewModel;
            if (model == null) {
               Intrinsics.throwUninitializedPropertyAccessException("viewModel");
               throw null;
            } else {
               // Each conversation the model emits opens the chat screen with the
               // "jm_fed_baby_page" source tag.
               model.getConversation().observe(this.getViewLifecycleOwner(), new Observer<ConversationInfo>() {
                  public final void onChanged(ConversationInfo conversation) {
                     ConversationJoyMeActivity.start(FedBabyFragment.this.requireActivity(), conversation, "jm_fed_baby_page");
                  }
               });
               // An 8 dp corner radius, converted to pixels, that later rounds the video outline.
               int cornerRadius = DensityUtils.dp2px(MeetJoyMeApp.getAppContext(), 8.0F);
               // CENTER_CROP fills the texture view and crops whatever part of the video does not
               // fit.
               this.videoView = new VideoView(this.requireContext(), (TextureView)this.findCachedViewById(ViewIds.textureVideo));
               this.videoView.setScaleType(VideoScaleType.CENTER_CROP);
               VideoView player = this.videoView;
               if (player == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("videoview");
                  throw null;
               } else {
                  // Only onFirstFrame does work of its own. The other callbacks pass straight to
                  // VideoListenerDefaults.
                  player.setListener(new VideoView.Listener() {
                     public void onPrepared() {
                        VideoListenerDefaults.onPrepared(this);
                     }

                     public void onFirstFrame() {
                        // Marks the video as shown, which reportFedPlay sends as vdo_show, and
                        // then hides the cover.
                        FedBabyFragment.getViewModel(FedBabyFragment.this).setVideoShown(true);
                        ImageView cover = (SimpleDraweeView)FedBabyFragment.this.findCachedViewById(ViewIds.imvCover);
                        Intrinsics.checkNotNullExpressionValue(cover, "imv_cover");
                        cover.setVisibility(View.GONE);
                     }

                     public void onPlayEnd() {
                        VideoListenerDefaults.onPlayEnd(this);
                     }

                     public void onPlayError() {
                        VideoListenerDefaults.onPlayError(this);
                     }

                     public void onVideoSizeChanged(int width, int height) {
                        VideoListenerDefaults.onVideoSizeChanged(this, width, height);
                     }
                  });
                  currentBaby = this.baby;
                  if (currentBaby != null) {
                     videoUrl = currentBaby.getVideoUrl();
                  } else {
                     videoUrl = null;
                  }

                  // A source is set only for a non-empty URL. Without one, the cover stays up
                  // because onFirstFrame never hides it.
                  if (!TextUtils.isEmpty(videoUrl)) {
                     player = this.videoView;
                     if (player != null) {
                        player.setVideoUri(Uri.parse(videoUrl), false, true);
                     } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoview");
                        throw null;
                     }
                  }

                  // The rounded outline together with clipToOutline clips the video to rounded
                  // corners.
                  this.findCachedViewById(ViewIds.textureVideo).setOutlineProvider(new RoundOutlineProvider(cornerRadius));
                  this.findCachedViewById(ViewIds.textureVideo).setClipToOutline(true);
                  // Starting state: the cover is visible, and the play button stays hidden until
                  // pauseVideo shows it.
                  ImageView coverView = (SimpleDraweeView)this.findCachedViewById(ViewIds.imvCover);
                  Intrinsics.checkNotNullExpressionValue(coverView, "imv_cover");
                  coverView.setVisibility(View.VISIBLE);
                  ImageView playView = (ImageView)this.findCachedViewById(ViewIds.imvPlay);
                  Intrinsics.checkNotNullExpressionValue(playView, "imv_play");
                  playView.setVisibility(View.GONE);
                  // Tapping the play button resumes playback, and tapping the video pauses it.
                  this.findCachedViewById(ViewIds.imvPlay).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        FedBabyFragment.this.playVideo();
                     }
                  });
                  this.findCachedViewById(ViewIds.textureVideo).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        FedBabyFragment.this.pauseVideo();
                     }
                  });
                  // setImageURI receives null when there is no baby.
                  currentBaby = this.baby;
                  ((SimpleDraweeView)this.findCachedViewById(ViewIds.imvAvatar)).setImageURI(currentBaby != null ? currentBaby.getAvatar() : null);
                  // Builds a BabyInfo from the baby. String.valueOf of a missing Long or Integer
                  // gives "null", so no baby yields id "null" and age "null", while id 42 yields
                  // "42".
                  this.findCachedViewById(ViewIds.imvAvatar).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        BabyInfo info = new BabyInfo();
                        FedBabyInfo shown = FedBabyFragment.getBaby(FedBabyFragment.this);
                        info.id = String.valueOf(shown != null ? Long.valueOf(shown.getId()) : null);
                        shown = FedBabyFragment.getBaby(FedBabyFragment.this);
                        String text;
                        if (shown != null) {
                           text = shown.getName();
                        } else {
                           text = null;
                        }

                        info.name = text;
                        shown = FedBabyFragment.getBaby(FedBabyFragment.this);
                        if (shown != null) {
                           text = shown.getAvatar();
                        } else {
                           text = null;
                        }

                        info.avatar = text;
                        shown = FedBabyFragment.getBaby(FedBabyFragment.this);
                        info.age = String.valueOf(shown != null ? Integer.valueOf(shown.getAge()) : null);
                        BabyInfoJoyMeActivity.start(FedBabyFragment.this.getActivity(), info, "jm_fed_baby_page");
                        FedBabyFragment.getStatsReporter(FedBabyFragment.this).reportProfileClick();
                     }
                  });
                  currentBaby = this.baby;
                  ((TextView)this.findCachedViewById(ViewIds.tvName)).setText(currentBaby != null ? currentBaby.getName() : null);
                  currentBaby = this.baby;
                  // The country code is null when there is no baby.
                  String countryName = CountryNames.getCountryName(currentBaby != null ? currentBaby.getCountry() : null);
                  currentBaby = this.baby;
                  int age;
                  if (currentBaby != null) {
                     age = currentBaby.getAge();
                  } else {
                     age = 0;
                  }

                  // A positive age picks the country_age string with {country, age}. For example,
                  // age 23 fills both arguments. Age 0, which is also used when there is no baby,
                  // picks the plain country string.
                  if (age > 0) {
                     TextView countryView = (TextView)this.findCachedViewById(ViewIds.tvCountry);
                     // The second slot is filled below. The baby is always present here, since
                     // only a baby can give a positive age.
                     Object[] formatArgs = new Object[]{countryName, null};
                     currentBaby = this.baby;
                     if (currentBaby != null) {
                        formatArgs[1] = currentBaby.getAge();
                     }

                     countryView.setText(this.getString(R.string.country_age, formatArgs));
                  } else {
                     ((TextView)this.findCachedViewById(ViewIds.tvCountry)).setText(this.getString(R.string.country, new Object[]{countryName}));
                  }

                  // Sets the starting icon before any like tap.
                  this.updateLikeIcon();
                  // reportLike runs before like, so its isLiked check sees the state from before
                  // this tap. reportLike throws when there is no baby.
                  this.findCachedViewById(ViewIds.imvLike).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        StatsReporter reporter = FedBabyFragment.getStatsReporter(FedBabyFragment.this);
                        reporter.reportLike();
                        BabyViewModel likeModel = FedBabyFragment.getViewModel(FedBabyFragment.this);
                        FedBabyInfo liked = FedBabyFragment.getBaby(FedBabyFragment.this);
                        Long likedId;
                        if (liked != null) {
                           likedId = liked.getId();
                        } else {
                           likedId = null;
                        }

                        likeModel.like(likedId);
                        FedBabyFragment.this.updateLikeIcon();
                     }
                  });
                  // With no baby, the call uses id -1, null name, avatar and country, and age 0.
                  this.findCachedViewById(ViewIds.imvVideoChat).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        FedBabyInfo callee = FedBabyFragment.getBaby(FedBabyFragment.this);
                        long calleeId;
                        if (callee != null) {
                           calleeId = callee.getId();
                        } else {
                           calleeId = -1L;
                        }

                        callee = FedBabyFragment.getBaby(FedBabyFragment.this);
                        String calleeName;
                        if (callee != null) {
                           calleeName = callee.getName();
                        } else {
                           calleeName = null;
                        }

                        callee = FedBabyFragment.getBaby(FedBabyFragment.this);
                        String calleeAvatar;
                        if (callee != null) {
                           calleeAvatar = callee.getAvatar();
                        } else {
                           calleeAvatar = null;
                        }

                        callee = FedBabyFragment.getBaby(FedBabyFragment.this);
                        String calleeCountry;
                        if (callee != null) {
                           calleeCountry = callee.getCountry();
                        } else {
                           calleeCountry = null;
                        }

                        callee = FedBabyFragment.getBaby(FedBabyFragment.this);
                        int calleeAge;
                        if (callee != null) {
                           calleeAge = callee.getAge();
                        } else {
                           calleeAge = 0;
                        }

                        CallParams params = new CallParams(calleeId, calleeName, calleeAvatar, 1, calleeCountry, calleeAge, true);
                        VideoChatLauncher.launchVideoChatFromFragment(FedBabyFragment.this.requireActivity(), "jm_fed_baby_page", params);
                        FedBabyFragment.getStatsReporter(FedBabyFragment.this).reportVideoChatClick();
                     }
                  });
                  this.findCachedViewById(ViewIds.imvChat).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        // Passes the baby, possibly null, to the model's startChat.
                        FedBabyFragment.getViewModel(FedBabyFragment.this).startChat(FedBabyFragment.this.baby);
                        FedBabyFragment.getStatsReporter(FedBabyFragment.this).reportImChatClick();
                     }
                  });
                  // Shows the dialog only if it is not already up. The first tap builds it.
                  this.findCachedViewById(ViewIds.imvReport).setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View clicked) {
                        if (!FedBabyFragment.getReportDialogOf(FedBabyFragment.this).isShowing()) {
                           FedBabyFragment.getReportDialogOf(FedBabyFragment.this).show();
                        }

                     }
                  });
                  VpViewModel pagerModel = this.vpViewModel;
                  if (pagerModel == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("vpViewModel");
                     throw null;
                  } else {
                     // Each new front id plays this page when the id matches its baby and pauses
                     // it otherwise. LiveData hands an existing value to a new observer, so a
                     // freshly created page syncs at once.
                     pagerModel.getBabyIdLiveData().observe(this.getViewLifecycleOwner(), new Observer<Long>() {
                        public final void onChanged(Long currentId) {
                           FedBabyInfo shown = FedBabyFragment.getBaby(FedBabyFragment.this);
                           BabyViewModel target;
                           boolean isCurrent;
                           // A null-safe equals on boxed Longs. A page without a baby matches only
                           // a null id.
                           if (Intrinsics.areEqual(shown != null ? Long.valueOf(shown.getId()) : null, currentId)) {
                              // playVideo runs before setCurrent, so its like refresh still sees
                              // the previous current flag.
                              FedBabyFragment.this.playVideo();
                              target = FedBabyFragment.getViewModel(FedBabyFragment.this);
                              isCurrent = true;
                           } else {
                              FedBabyFragment.this.pauseVideo();
                              target = FedBabyFragment.getViewModel(FedBabyFragment.this);
                              isCurrent = false;
                           }

                           target.setCurrent(isCurrent);
                        }
                     });
                     VpViewModel flagModel = this.vpViewModel;
                     if (flagModel != null) {
                        // Every page stores the hidden flag, but only the current page pauses or
                        // resumes.
                        flagModel.getHiddenLiveData().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
                           public final void onChanged(Boolean hidden) {
                              BabyViewModel target = FedBabyFragment.getViewModel(FedBabyFragment.this);
                              // A null value throws here.
                              Intrinsics.checkNotNullExpressionValue(hidden, "it");
                              target.setHidden(hidden);
                              if (FedBabyFragment.getViewModel(FedBabyFragment.this).isCurrent()) {
                                 if (hidden) {
                                    FedBabyFragment.this.pauseVideo();
                                 } else {
                                    FedBabyFragment.this.playVideo();
                                 }
                              }

                           }
                        });
                     } else {
                        Intrinsics.throwUninitializedPropertyAccessException("vpViewModel");
                        throw null;
                     }
                  }
               }
            }
         }
      }
   }

   public FedBabyFragment() {
      new Handler();
      // Builds the report dialog the first time it is needed.
      final class ReportDialogInitializer extends kotlin.jvm.internal.Lambda<DialogBuilder> implements kotlin.jvm.functions.Function0<DialogBuilder> {
         ReportDialogInitializer() {
            super(0);
         }

         @Override
         public final DialogBuilder invoke() {
            // Needs an attached activity. When detached, this throws a NullPointerException.
            FragmentActivity activity = FedBabyFragment.this.getActivity();
            if (activity != null) {
               Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
               DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
               builder.setLayout(R.layout.meet_dialog_report);
               // The dialog is full width, sits at the bottom and closes on back or an outside
               // tap.
               builder.setWidthRatio(1.0F);
               builder.setGravity(Gravity.BOTTOM);
               builder.setCancelable(true);
               // Ten report reason items are registered as clickable ids.
               builder.setClickIds(R.id.item_pornography, R.id.item_harassment, R.id.item_firearms, R.id.item_suicide, R.id.item_childbully, R.id.item_severeviolence, R.id.item_advertisment, R.id.item_scam, R.id.item_infringement, R.id.item_other);
               builder.setOnBindListener(new DialogBuilder.OnBindListener() {
                  public void onBind(BaseViewHolder baseViewHolder, View view, DialogBuilder dialog) {
                     Intrinsics.checkNotNullParameter(baseViewHolder, "baseViewHolder");
                     Intrinsics.checkNotNullParameter(view, "view");
                     Intrinsics.checkNotNullParameter(dialog, "dialog");
                     // With a network, this shows "reported" and dismisses the dialog. Without
                     // one, it shows the network message and keeps the dialog open.
                     if (NetworkUtils.isNetworkAvailable(FedBabyFragment.this.getContext())) {
                        Toast.makeText(FedBabyFragment.this.getContext(), R.string.reported, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                     } else {
                        Toast.makeText(FedBabyFragment.this.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                     }

                  }
               });
               return builder.build();
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         }
      }
      this.reportDialog = kotlin.LazyKt.lazy(new ReportDialogInitializer());
   }

   /**
    * Static accessors let the anonymous listeners reach private state. getBaby may return null.
    */
   public static final FedBabyInfo getBaby(FedBabyFragment fragment) {
      return fragment.baby;
   }

   public static final DialogBuilder getReportDialogOf(FedBabyFragment fragment) {
      return fragment.getReportDialog();
   }

   /**
    * Throws while onCreate has not set the reporter.
    */
   public static final com.jm.joyme.ui.fedbaby.StatsReporter getStatsReporter(FedBabyFragment fragment) {
      StatsReporter reporter = fragment.statsReporter;
      if (reporter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("statsReporter");
         throw null;
      } else {
         return reporter;
      }
   }

   /**
    * Throws while onCreate has not set the view model.
    */
   public static final BabyViewModel getViewModel(FedBabyFragment fragment) {
      BabyViewModel model = fragment.viewModel;
      if (model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         throw null;
      } else {
         return model;
      }
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Requires a non-null baby and stores it under "arg_baby", the key that onCreate reads.
       */
      public final com.jm.joyme.ui.fedbaby.FedBabyFragment newInstance(FedBabyInfo baby) {
         Intrinsics.checkNotNullParameter(baby, "baby");
         FedBabyFragment fragment = new FedBabyFragment();
         Bundle arguments = new Bundle();
         arguments.putParcelable("arg_baby", baby);
         fragment.setArguments(arguments);
         return fragment;
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
