/*
 * Records one edit as an action type plus either its new and previous int values or its new and
 * previous styles.
 */
package com.pelnovia.vintagecam.pcamera.models

class ActionModel {
    var actionType: ActionType? = null
    var value = 0
    var lastValue = 0
    var styleModel: StyleModel? = null
    var lastStyle: StyleModel? = null

    /**
     * Numeric actions leave styleModel and lastStyle null.
     */
    constructor(actionType: ActionType, value: Int, lastValue: Int) {
        this.actionType = actionType
        this.value = value
        this.lastValue = lastValue
    }

    /**
     * Style actions leave value and lastValue at 0.
     */
    constructor(actionType: ActionType, styleModel: StyleModel, lastStyle: StyleModel) {
        this.actionType = actionType
        this.styleModel = styleModel
        this.lastStyle = lastStyle
    }

    enum class ActionType {
        ACTION_TYPE_BRIGHTNESS, ACTION_TYPE_CONTRAST, ACTION_TYPE_SATURATION, ACTION_TYPE_TEMP, ACTION_TYPE_TONE, ACTION_TYPE_STYLE, ACTION_TYPE_FILTER
    }
}
