/*
 * Callbacks of one scoring stream: the start answer with the stream id or error code, the answer
 * per appended part, the evaluated answer, and an error with no data.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.audiostream.AudioStreamRespPack;
import com.zaltator.secondary.model.audiostream.AudioStreamScoreRespPack;

/**
 * Replies of the long-link scoring stream.
 */
public interface AudioScoreListener {

    void onAudioStreamStarted(AudioStreamScoreRespPack pack);

    void onAudioStreamAppended(AudioStreamRespPack pack);

    void onAudioStreamEvaluated(AudioStreamRespPack pack);

    void onAudioStreamError();
}
