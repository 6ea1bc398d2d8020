/*
 * Streams an audio clip from a URL passed in the arguments under AppENUM.DATA and lets the user
 * play and pause it in a dialog. onViewCreated wires the click listeners, creates a main-thread
 * Handler and prepares a MediaPlayer asynchronously, and the play button stays disabled and dimmed
 * until the prepared listener sets the seek bar range in whole seconds and shows the total length.
 * Starting playback posts updateTextTask on mainHandler, which reposts itself every second.
 * Pausing, the seek bar reaching its max, and onDestroyView remove it, and onDestroyView also
 * releases the player if one was created.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import cyvirel.executive.R
import cyvirel.executive.utils.AppENUM
import java.io.IOException
import java.util.concurrent.TimeUnit

class VoicePlayPauseDialog : AppCompatDialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated; a null or empty value hides the play button and no
     * player is created.
     */
    var voiceUrl: String? = null
    /**
     * Assigned only in setVoiceMessage for a non-empty URL, so every later use checks
     * isInitialized first.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Bound to the main looper so the ticking runnable can touch views directly.
     */
    lateinit var mainHandler: Handler

    // Moves the seek bar and the elapsed time label once per second while playing
    private val updateTextTask = object : Runnable {
        override fun run() {
            // Any exception, for example the view already being gone, is swallowed, but the next
            // tick has already been posted by then.
            try {
                // Integer division drops the fraction, so 65,400 ms gives 65, on the same
                // whole-second scale as the seek bar max.
                val currentSeconds = (mediaPlayer.currentPosition / 1000)
                // Reposting before the view updates keeps the chain alive; only removeCallbacks on
                // mainHandler ends it.
                mainHandler.postDelayed(this, 1000)
                requireView().findViewById<SeekBar>(R.id.seekBarJobCard).progress = currentSeconds
                val currentDuration = (mediaPlayer.currentPosition).toLong()
                // The seconds part is total seconds minus whole minutes, so 65,400 ms shows as
                // "01:05".
                requireView().findViewById<TextView>(R.id.tvDuration).text =
                    String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                        TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        currentDuration
                                    )
                                )
                    )
            } catch (ex: Exception) {
            }
        }
    }

    override fun onResume() {
        dialog?.window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = this
        }
        // Back and outside taps cannot dismiss the dialog, so tvClose is the only tap that stops
        // the ticking and releases the player.
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, no listeners, handler or player are set up.
        if (null != arguments) {
            val arguments = arguments
            requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                .setOnClickListener(this)
            voiceUrl = arguments?.getString(AppENUM.DATA)
            // Created before setVoiceMessage and setSeekBarListener, whose callbacks call
            // removeCallbacks on it.
            mainHandler = Handler(Looper.getMainLooper())

            setVoiceMessage(voiceUrl)
            setSeekBarListener()
        }
    }

    private fun setSeekBarListener() {
        val seekBar = requireView().findViewById<SeekBar?>(R.id.seekBarJobCard)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress equal to max counts as the end of the clip: for a 65 s clip, the tick
                // that sets 65 resets the bar to 0, restores the play icon and stops the ticks.
                // The player itself is not paused or rewound here.
                if (seekBar.max == progress) {
                    seekBar.progress = 0
                    requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_play
                            )
                        )
                    mainHandler.removeCallbacks(updateTextTask)
                }
            }

            // Nothing here calls seekTo, so dragging the thumb moves only the bar and not the
            // playback position.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    private fun setVoiceMessage(audioRemarksUrl: String?) {
        // Null or empty URL: the play button is disabled and hidden, leaving mediaPlayer
        // uninitialized.
        if (!audioRemarksUrl.isNullOrEmpty()) {
            mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(audioRemarksUrl)
                // prepareAsync returns at once, so the button is dimmed to 40% and disabled until
                // the prepared listener enables it.
                mediaPlayer.prepareAsync()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4F
            } catch (e: IOException) {
                // A failing setDataSource hides the play button; the prepared listener below is
                // still attached to the unprepared player.
                e.printStackTrace()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4F
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).visibility = View.GONE
            }
            // Runs once preparation finishes; a 125,000 ms clip gives a seek bar max of 125 and a
            // label of "02:05".
            mediaPlayer.setOnPreparedListener {
                val seekBar = requireView().findViewById<SeekBar>(R.id.seekBarJobCard)
                seekBar.max = mediaPlayer.duration / 1000
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = true
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 1F

                val duration = (mediaPlayer.duration).toLong()
                requireView().findViewById<TextView>(R.id.tvDuration).text =
                    String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        duration
                                    )
                                )
                    )
            }

        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4F
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_voice_play_pause, container, false)
    }

    override fun onDestroyView() {
        // The guard covers the empty-URL case; the ticks are removed before release so the
        // runnable stops querying the player.
        if (this::mediaPlayer.isInitialized) {
            mainHandler.removeCallbacks(updateTextTask)
            mediaPlayer.release()
        }
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivplay -> {
                if (this::mediaPlayer.isInitialized) {
                    // The button toggles on isPlaying: pausing keeps the position, and start
                    // resumes from it.
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_play
                                )
                            )
                        mainHandler.removeCallbacks(updateTextTask)
                    } else {
                        mediaPlayer.start()
                        requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_pause
                                )
                            )
                        // post rather than postDelayed, so the first tick updates the bar and
                        // label immediately.
                        mainHandler.post(updateTextTask)
                    }
                }
            }

            R.id.tvClose -> {
                // onDestroyView stops the ticking and releases the player.
                dismiss()
            }
        }
    }
}
