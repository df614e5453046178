// Stand-in for the host framework's base model type (host program, not served): an empty base class.
package com.evlenor.filepreview;

public abstract class BaseType {
}
