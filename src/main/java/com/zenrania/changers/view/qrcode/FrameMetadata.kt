/*
 * Holds the width, height, rotation and facing of one camera frame, all fixed at construction. It
 * is created only through the chained Builder, whose setters each return the same Builder.
 */
package com.zenrania.changers.view.qrcode

class FrameMetadata private constructor(val width: Int, val height: Int, val rotation: Int, val facing: Int) {

    /**
     * Unset fields stay 0, so build() with no setters gives a 0x0 frame with rotation 0 and facing
     * 0.
     */
    class Builder {
        private var width = 0
        private var height = 0
        private var rotation = 0
        private var facing = 0
        fun setWidth(width: Int): Builder {
            this.width = width
            return this
        }

        fun setHeight(height: Int): Builder {
            this.height = height
            return this
        }

        fun setRotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }

        fun setFacing(facing: Int): Builder {
            this.facing = facing
            return this
        }

        fun build(): FrameMetadata {
            return FrameMetadata(width, height, rotation, facing)
        }

    }

}
