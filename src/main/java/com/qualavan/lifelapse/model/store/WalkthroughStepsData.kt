/*
 * Holds eleven independent mutable boolean flags, step1 through step11, all false by default.
 * AppStore saves a whole instance under a single Hawk key, so a caller changes fields on a read
 * copy and must then assign the instance back to persist them.
 */
package com.qualavan.lifelapse.model.store

data class WalkthroughStepsData(var step1 : Boolean = false,
                                var step2 : Boolean = false,
                                var step3 : Boolean = false,
                                var step4 : Boolean = false,
                                var step5 : Boolean = false,
                                var step6 : Boolean = false,
                                var step7 : Boolean = false,
                                var step8 : Boolean = false,
                                var step9 : Boolean = false,
                                var step10 : Boolean = false,
                                var step11 : Boolean = false)
