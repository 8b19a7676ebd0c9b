package com.prisania.walktalkie.entity;

/**
 * This class represents general server Entity class.
 *
 * @see {@link ErrorEntity}
 * @see {@link ResponseEntity}
 * @see {@link ResponseListEntity}
 */

public class GeneralEntity {
}
