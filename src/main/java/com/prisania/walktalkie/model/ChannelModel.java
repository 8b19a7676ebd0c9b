/*
 * Response type for a list of channel entities.
 */
package com.prisania.walktalkie.model;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.entity.ResponseListEntity;

public class ChannelModel extends ResponseListEntity<ChannelEntity> {
}
