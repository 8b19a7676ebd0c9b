/*
 * Response type for a list of audio entities.
 */
package com.prisania.walktalkie.model;

import com.prisania.walktalkie.entity.AudioEntity;
import com.prisania.walktalkie.entity.ResponseListEntity;

public class AudioModel extends ResponseListEntity<AudioEntity> {
}
