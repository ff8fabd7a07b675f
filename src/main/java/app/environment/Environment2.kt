/*
 * A memberless marker type; DeployStage values implement it as lookup keys.
 */
package app.environment

interface Environment2 {
}
