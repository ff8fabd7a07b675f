/*
 * Names the two deployment stages that endpoint URL maps are keyed by.
 */
package app.environment

enum class DeployStage(val key: String) : Environment2 {
    PROD(key = "prod"),
    STAG(key = "stag")
}
