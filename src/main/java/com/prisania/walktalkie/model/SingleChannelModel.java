/*
 * Response type for a single channel entity.
 */
package com.prisania.walktalkie.model;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.entity.ResponseEntity;

public class SingleChannelModel extends ResponseEntity<ChannelEntity> {
}
