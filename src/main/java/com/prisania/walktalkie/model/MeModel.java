/*
 * Response type for a single user profile entity.
 */
package com.prisania.walktalkie.model;

import com.prisania.walktalkie.entity.MeEntity;
import com.prisania.walktalkie.entity.ResponseEntity;

public class MeModel extends ResponseEntity<MeEntity> {
}
