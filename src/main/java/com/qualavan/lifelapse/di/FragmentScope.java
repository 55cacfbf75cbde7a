/*
 * A Dagger scope for fragment subcomponents. RUNTIME retention keeps it visible to reflection.
 */
package com.qualavan.lifelapse.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
public @interface FragmentScope {}
