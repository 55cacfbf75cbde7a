// Stand-in for the Branch SDK (io.branch.referral.BranchError): the error type of the init callback; the stand-in never reports one.
package io.branch.referral;

public class BranchError {
}
