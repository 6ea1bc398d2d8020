/*
 * Plays one YouTube video, whose id comes from the fragment arguments under "id", with a close
 * icon on top. The player view follows the fragment lifecycle. A progress dialog covers the wait
 * until the player is ready and the video loads. The close icon releases the player and leaves the
 * screen.
 */
package cyvirel.executive.fragments.views.warranty

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment

class WarrantyVideoViewFragment : BaseFragment(), View.OnClickListener {

    var urlId: String? = null

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Registering the player view as an observer of the fragment lifecycle lets it react to
        // the fragment's lifecycle events on its own.
        lifecycle.addObserver(requireView().findViewById(R.id.youtube_player))
        showCircularProgressDialog("Processing")
        requireView().findViewById<YouTubePlayerView>(R.id.youtube_player)
            .addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // Give the player time to settle before loading the video
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideCircularProgressDialog()
                        // urlId is read only when this delayed callback runs, four seconds after
                        // onReady, so it needs to be set by then. A null id leaves the player
                        // empty, and 0F starts the video from its beginning.
                        urlId?.let { youTubePlayer.loadVideo(it, 0F) }
                    }, 4000)
                }

                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                    super.onError(youTubePlayer, error)

                }
            })

    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_warranty_video_view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments or a missing "id" key leave urlId null, so no video is loaded.
        arguments?.let {
            urlId = it.getString("id")
        }

        requireView().findViewById<ImageView>(R.id.ivCross).setOnClickListener {
            // The player is released before popping the back stack, so it is freed as the screen
            // closes.
            requireView().findViewById<YouTubePlayerView>(R.id.youtube_player).release()
            popBackStack()
        }
    }
}
