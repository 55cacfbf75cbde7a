/*
 * Supplies three builder types to a Dagger graph, each built by its no-argument constructor and
 * bound by return type, not by method name.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.model.facades.FinalVideoBuilder
import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder
import com.qualavan.lifelapse.model.facades.VideoBuilder

import dagger.Module
import dagger.Provides

@Module
class FacadesModule {
    /**
     * Unscoped, so Dagger calls this again for every injection point and each consumer holds its
     * own builder.
     */
    @Provides
    fun outgoingVideoBuilder(): VideoBuilder {
        return VideoBuilder()
    }

    @Provides
    fun previousBitmapBuilder(): PreviousBitmapBuilder {
        return PreviousBitmapBuilder()
    }

    @Provides
    fun filterBuilder(): FinalVideoBuilder {
        return FinalVideoBuilder()
    }

}
